/*
 * Contract for objects that can supply a Parse user object.
 */
package com.torberia.android.interfaces;

import com.parse.ParseUser;

public interface GotParseUser
{
    ParseUser getParseUser();
}
