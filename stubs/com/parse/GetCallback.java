// Stand-in for com.parse.GetCallback (parse-android).
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
