// Stand-in for com.parse.ParseUser (parse-android): users are kept in the in-process store (class
// "_User") with their passwords; the current user lives as long as the process.
package com.parse;

import java.util.Objects;

public class ParseUser extends ParseObject {

    private static final String KEY_USERNAME = "username";

    private static ParseUser currentUser;

    /** Kept out of the values, as Parse never hands passwords back. */
    String password;

    public ParseUser() {
        super("_User");
    }

    public void setUsername(String username) {
        put(KEY_USERNAME, username);
    }

    public String getUsername() {
        return getString(KEY_USERNAME);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static synchronized ParseUser getCurrentUser() {
        return currentUser;
    }

    public static synchronized void logOut() {
        currentUser = null;
    }

    /** Refused with OBJECT_NOT_FOUND for an unknown name or a wrong password. */
    public static void logInInBackground(String username, String password, final LogInCallback callback) {
        ParseUser found = find(username);
        final ParseUser user = found != null && Objects.equals(found.password, password) ? found : null;
        final ParseException e = user == null
                ? new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login parameters") : null;
        if (user != null) {
            setCurrentUser(user);
        }
        Parse.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, e);
            }
        });
    }

    /** Stores this user (which gets its id) and makes it the current user; refused for a taken name. */
    public void signUpInBackground(final SignUpCallback callback) {
        final ParseException e;
        synchronized (SERVER) {
            String username = getUsername();
            if (username == null) {
                e = new ParseException(ParseException.USERNAME_MISSING, "username is missing");
            } else if (find(username) != null) {
                e = new ParseException(ParseException.USERNAME_TAKEN, "username " + username + " already taken");
            } else {
                e = null;
                saveEventually();
            }
        }
        if (e == null) {
            setCurrentUser(this);
        }
        Parse.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    @Override
    ParseObject copy() {
        ParseUser copy = (ParseUser) super.copy();
        copy.password = password;
        return copy;
    }

    private static synchronized void setCurrentUser(ParseUser user) {
        currentUser = user;
    }

    /** A copy of the stored user of that name, or null. */
    private static ParseUser find(String username) {
        synchronized (SERVER) {
            for (ParseObject user : table(SERVER, "_User").values()) {
                if (Objects.equals(username, user.getString(KEY_USERNAME))) {
                    return (ParseUser) user.copy();
                }
            }
        }
        return null;
    }
}
