/*
 * Contract for two-way conversion between an object and a ParseObject.
 */
package com.torberia.android.interfaces;

import com.parse.ParseObject;

public interface ParseCompatible
{
    void fromParseObject(ParseObject parse);

    ParseObject toParseObject();
}
