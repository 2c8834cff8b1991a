/*
 * Contract for producing a copy of type T from an object.
 */
package com.torberia.android.interfaces;

public interface Copyable<T>
{
    T toCopy();
}
