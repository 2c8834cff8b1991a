// Stand-in for com.parse.DeleteCallback (parse-android).
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
