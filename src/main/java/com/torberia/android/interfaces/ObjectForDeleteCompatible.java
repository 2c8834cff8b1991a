/*
 * Contract for objects that describe themselves as an ObjectForDelete record.
 */
package com.torberia.android.interfaces;

import com.torberia.android.model.ObjectForDelete;

public interface ObjectForDeleteCompatible
{
    ObjectForDelete toObjectForDelete();
}
