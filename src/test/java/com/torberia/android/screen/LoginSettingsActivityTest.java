/*
 * Checks the first settings screen that LoginActivity routes to for a user whose values are unset.
 * Saving stores sex, units and weight on the Parse user and moves to Home, while empty or zero
 * weights are refused with a toast. firstSettings builds that screen from the intent LoginActivity
 * starts, so each test first signs up with signedUpUser(false).
 */
package com.torberia.android.screen;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torberia.android.SharedSteps.idle;
import static com.torberia.android.SharedSteps.signedUpUser;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsActivityTest {

    /** From the start, a user without values comes to the first settings screen. */
    private static ActivityController<LoginSettingsActivity> firstSettings() {
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        // The intent is read without idling, so LoginActivity must have started its route during
        // setup.
        Intent next = shadowOf(lc.get()).getNextStartedActivity();
        lc.pause().stop().destroy();
        ActivityController<LoginSettingsActivity> c = Robolectric.buildActivity(LoginSettingsActivity.class, next).setup();
        idle();
        return c;
    }

    @Test
    public void firstSettingsAreSavedOnParseUserThenHome() {
        ParseUser user = signedUpUser(false);
        ActivityController<LoginSettingsActivity> c = firstSettings();
        LoginSettingsActivity s = c.get();

        s.findViewById(R.id.radio_btn_fragment_settings_sex_female).performClick();
        s.findViewById(R.id.radio_btn_fragment_settings_units_international).performClick();
        ((EditText) s.findViewById(R.id.et_fragment_settings_weight)).setText("61.5");
        s.findViewById(R.id.btn_fragment_settings_save).performClick();

        // Reads the server's _User row rather than the local object, so the save must reach Parse
        // by the time the click returns.
        ParseUser saved = (ParseUser) new ParseQuery<>("_User").whereEqualTo("username", user.getUsername()).find().get(0);
        assertTrue(saved.getBoolean("are_values_set"));
        assertEquals(61.5, saved.getDouble("weight"), 0);
        // Female and international are both stored as 2.
        assertEquals(2, saved.getInt("sex"));
        assertEquals(2, saved.getInt("units_system"));
        assertEquals(HomeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void emptyOrZeroWeightIsRefusedAndUnitSwitchConvertsWeight() {
        ParseUser user = signedUpUser(false);
        ActivityController<LoginSettingsActivity> c = firstSettings();
        LoginSettingsActivity s = c.get();
        EditText weight = s.findViewById(R.id.et_fragment_settings_weight);

        weight.setText("");
        s.findViewById(R.id.btn_fragment_settings_save).performClick();
        assertEquals("Weight can't be empty", ShadowToast.getTextOfLatestToast());
        weight.setText("0");
        s.findViewById(R.id.btn_fragment_settings_save).performClick();
        assertEquals("Weight must be bigger than zero", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // After both refusals, the Parse user is still marked as unset.
        assertFalse(user.getBoolean("are_values_set"));
        weight.setText(".");
        // Reset so the next assertion can't pass on the earlier toast with the same text.
        ShadowToast.reset();
        s.findViewById(R.id.btn_fragment_settings_save).performClick();
        // "." is refused like zero, not with the empty message.
        assertEquals("Weight must be bigger than zero", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.radio_btn_fragment_settings_units_international).performClick();
        // Clicking the unit already selected leaves the text as it was, even when it doesn't
        // parse.
        assertEquals(".", weight.getText().toString());

        s.findViewById(R.id.radio_btn_fragment_settings_units_international).performClick();
        weight.setText("70");
        s.findViewById(R.id.radio_btn_fragment_settings_units_imperial).performClick();
        // 70 kg becomes 154 lb, about 2.2 lb per kg, shown as a whole number, and the unit label
        // switches too.
        assertEquals("154", weight.getText().toString());
        assertEquals(s.getString(R.string.weight_unit_lbs), ((TextView) s.findViewById(R.id.tv_fragment_settings_weight_unit)).getText().toString());
        c.pause().stop().destroy();
    }
}
