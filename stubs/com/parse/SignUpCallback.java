// Stand-in for com.parse.SignUpCallback (parse-android).
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
