/*
 * Finds the launcher activity through the package manager instead of naming a class, and builds
 * and sets it up under Robolectric. It then runs pending main-looper work and walks the window's
 * view tree, printing every shown, non-empty TextView with its class name.
 */
package com.qualavo.wordroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the stand-in site, then the manifest's launcher activity
 * under Robolectric, and prints what its screen shows. Not a test: mvn test -Dtest=AppStart.
 */
public class AppStart extends SiteTest {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage follows the manifest, so a new launcher activity is picked up
        // without changing this class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the work posted to the main thread, such as layout and handlers, so the printed
        // screen includes its effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launch.getComponent().getClassName() + "; its screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Buttons and EditTexts are TextViews too, so they print as well; isShown also leaves out
        // views inside hidden parents.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
