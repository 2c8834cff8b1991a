// Stand-in for com.parse.ParseInstallation (parse-android): this device's installation, saved to
// the in-process store as class "_Installation".
package com.parse;

public class ParseInstallation extends ParseObject {

    private static final ParseInstallation CURRENT = new ParseInstallation();

    private ParseInstallation() {
        super("_Installation");
    }

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }
}
