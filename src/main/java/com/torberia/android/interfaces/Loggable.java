/*
 * Contract for objects that render their own state as a log string.
 */
package com.torberia.android.interfaces;

public interface Loggable
{
    String toLog();
}
