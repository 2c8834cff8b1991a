/*
 * Launches the launcher activity named by the launcher system property and prints its screen: the
 * manifest is queried for this package's ACTION_MAIN/CATEGORY_LAUNCHER activities, the matching
 * one is built and set up, the main looper is drained, and print walks the view tree from the
 * decor view.
 */
package com.torberia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torberia.android.SharedSteps.idle;

/**
 * The start: launches one of the manifest's launcher activities (-Dlauncher=LoginActivity, the phone's,
 * or InitialActivity, the watch's) and prints what its screen shows. Run only with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String wanted = System.getProperty("launcher", "LoginActivity");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // The leading dot keeps a name such as LoginActivity from matching a longer class name
            // that merely ends in it.
            if (info.activityInfo.name.endsWith("." + wanted)) {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, main).setup().get();
                // Drains work posted to the main looper during setup, so text set there shows up
                // in the printout.
                idle();
                System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
                print(activity.getWindow().getDecorView(), "");
                return;
            }
        }
        throw new AssertionError("no launcher " + wanted + " in the manifest");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
