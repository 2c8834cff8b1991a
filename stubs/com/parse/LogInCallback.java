// Stand-in for com.parse.LogInCallback (parse-android).
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
