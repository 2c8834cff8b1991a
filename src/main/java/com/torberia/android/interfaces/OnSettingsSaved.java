/*
 * Callback contract with no arguments, signalled once settings are saved.
 */
package com.torberia.android.interfaces;

public interface OnSettingsSaved
{
    void onSettingsSaved();
}
