// Stand-in for Google Play services (common API results) in this build.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
