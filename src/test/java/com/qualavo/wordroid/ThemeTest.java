/*
 * Checks that the primary colour saved in default preferences selects the app theme. Each of the
 * 19 palette colours must come back as colorPrimary on all four screens, and any other value must
 * give the base colour. primaryColours saves the ARGB value, builds LPActivity, CPActivity,
 * SearchActivity, and CPListActivity with a colour resource id as its extra, and reads back each
 * theme's resolved colorPrimary.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ThemeTest extends SiteTest {

    private static final int[] PALETTE = {R.color.red, R.color.pink, R.color.purple, R.color.deep_purple,
            R.color.indigo, R.color.blue, R.color.light_blue, R.color.cyan, R.color.teal, R.color.green,
            R.color.light_green, R.color.lime, R.color.yellow, R.color.amber, R.color.orange,
            R.color.deep_orange, R.color.brown, R.color.grey, R.color.blue_grey};

    @Test
    public void eachPaletteColourPicksItsTheme() {
        for (int colour : PALETTE) {
            int argb = ContextCompat.getColor(RuntimeEnvironment.getApplication(), colour);
            // The preference holds the resolved ARGB int, while CPListActivity gets the resource
            // id; on failure the message shows the ARGB value as eight hex digits.
            assertEquals(String.format("#%08X", argb), Collections.nCopies(4, argb), primaryColours(argb, colour));
        }
    }

    @Test
    public void anyOtherColourPicksTheBaseTheme() {
        int base = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.base);
        // All four screens are expected to use the base colour, including CPListActivity, whose
        // extra here is R.color.color1 rather than a palette resource.
        assertEquals(Collections.nCopies(4, base), primaryColours(0xFF123456, R.color.color1));
    }

    /** colorPrimary of LPActivity, CPActivity, SearchActivity under pref, and of CPListActivity given colour. */
    private static List<Integer> primaryColours(int pref, int colour) {
        // commit writes synchronously, so the screens built next see the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_primary_color", pref).commit();
        return Arrays.asList(primaryColour(LPActivity.class, new Intent()),
                primaryColour(CPActivity.class, new Intent()),
                primaryColour(SearchActivity.class, new Intent().putExtra("term", "guide")),
                primaryColour(CPListActivity.class, new Intent().putExtra("category", "Technology")
                        .putExtra("slug", "technology").putExtra("color", colour)));
    }

    private static int primaryColour(Class<? extends Activity> screen, Intent intent) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final ARGB colour
        // rather than a resource id.
        Robolectric.buildActivity(screen, intent).setup().get().getTheme()
                .resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
