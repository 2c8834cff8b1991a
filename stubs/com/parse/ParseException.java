// Stand-in for com.parse.ParseException (parse-android), with Parse's error codes.
package com.parse;

public class ParseException extends Exception {

    /**
     * Only three of Parse's error codes are defined here.
     */
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_MISSING = 200;
    public static final int USERNAME_TAKEN = 202;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
