// Stand-in for Google Play services (Google+ person) in this build: built by Plus.PeopleApi from the
// signed-in Google account.
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String id;
    private final String displayName;
    private final String url;

    public Person(String id, String displayName, String url) {
        this.id = id;
        this.displayName = displayName;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}
