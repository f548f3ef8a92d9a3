/*
 * Robolectric test of the main screen. Its three entries each start their own screen, and
 * submitting the search view starts SearchActivity with the typed term as its term extra.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends SiteTest {

    @Test
    public void entriesAndSearchStartTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.main_latest).performClick();
        assertEquals(LPActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.main_categories).performClick();
        assertEquals(CPActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.main_saved).performClick();
        assertEquals(OfflineActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView searchView = (MaterialSearchView) main.findViewById(R.id.main_search_view);
        // The search field is reached as the first child of the search view's first child, which
        // is a layout built by the library; the casts fail if that structure differs.
        EditText field = (EditText) ((LinearLayout) searchView.getChildAt(0)).getChildAt(0);
        field.setText("guide");
        // IME_ACTION_SEARCH acts as the keyboard's search key, which submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("guide", search.getStringExtra("term"));
    }
}
