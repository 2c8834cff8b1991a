// Stand-in for Google Play services (Google+ sign-in) in this build: the person is the device's Google
// account that AccountChooserActivity chose (kept in SharedPreferences). Connecting with no chosen account
// fails with SIGN_IN_REQUIRED, whose resolution starts AccountChooserActivity.
package com.google.android.gms.plus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Plus {
    static final String ACCOUNT_TYPE = "com.google";

    public static final Api API = new Api("Plus.API") {
        @Override
        public ConnectionResult onConnect(GoogleApiClient client) {
            Context context = client.getContext();
            if (accountName(context) != null) {
                return null;
            }
            Intent chooser = new Intent(context, AccountChooserActivity.class);
            return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE));
        }
    };
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.HasOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        private People() {
        }

        // Id: a number derived from the account name; display name: its local part, words capitalized.
        public Person getCurrentPerson(GoogleApiClient client) {
            String name = client.isConnected() ? accountName(client.getContext()) : null;
            if (name == null) {
                return null;
            }
            long hash = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
            String id = String.valueOf(hash & Long.MAX_VALUE);
            StringBuilder displayName = new StringBuilder();
            // The part before the @ is split on runs of '.', '_', '+' and '-', and each word gets
            // a capital first letter, so an account named first.last at any domain gives "First
            // Last". Play services would give the profile's own name instead.
            for (String word : name.split("@")[0].split("[._+-]+")) {
                if (!word.isEmpty()) {
                    displayName.append(displayName.length() > 0 ? " " : "")
                            .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                }
            }
            return new Person(id, displayName.toString(), "https://plus.google.com/" + id);
        }
    }

    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            setAccountName(client.getContext(), null);
        }
    }

    static String accountName(Context context) {
        return prefs(context).getString("account_name", null);
    }

    static void setAccountName(Context context, String name) {
        prefs(context).edit().putString("account_name", name).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gms_plus_stand_in", Context.MODE_PRIVATE);
    }
}
