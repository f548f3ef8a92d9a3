/*
 * Drives the search box on the category, category-list and search screens under Robolectric. It
 * checks which screen each search starts, with which extras, and what the box offers as
 * suggestions. Helpers open the box through the toolbar's search menu action, type a term and fire
 * the keyboard's search action, read the suggestion adapter, and wait for the first result card to
 * be bound. The tests cover storing past terms in shared preferences and offering them again, the
 * category name in the results title, the tab names offered on the search screen, and back closing
 * an open box before it finishes the screen.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchBoxTest extends SiteTest {

    private static MaterialSearchView openBox(Activity activity, int toolbar, int searchView) {
        // Pending main-looper work runs first, so the toolbar menu is in place before its search
        // item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView box = (MaterialSearchView) activity.findViewById(searchView);
        assertTrue(box.isSearchOpen());
        return box;
    }

    private static void submit(MaterialSearchView box, String term) {
        // The box's first child is a vertical column with the text field at index 0 and the
        // suggestion list at index 1; this helper and suggestionList both rely on that order.
        EditText field = (EditText) ((LinearLayout) box.getChildAt(0)).getChildAt(0);
        field.setText(term);
        // Calling onEditorAction with the search action fires the field's editor-action listener,
        // just as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView suggestionList(MaterialSearchView box) {
        return (ListView) ((LinearLayout) box.getChildAt(0)).getChildAt(1);
    }

    private static List<String> offered(MaterialSearchView box) {
        ListView list = suggestionList(box);
        List<String> offered = new ArrayList<>();
        // Reads the adapter rather than visible rows, so every suggestion is counted even when the
        // list has not been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.add((String) list.getAdapter().getItem(i));
        }
        return offered;
    }

    private static List<String> firstRow(Activity activity, int recyclerId) throws Exception {
        RecyclerView recycler = (RecyclerView) activity.findViewById(recyclerId);
        // Waits until at least ten results are in the adapter, which means the site's answer has
        // been fetched and delivered on the main looper.
        idleUntil("results", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() >= 10);
        return texts(row(recycler, 0));
    }

    @Test
    public void categoriesSearchStoresTheTermAndTheNextBoxOffersIt() {
        CPActivity categories = Robolectric.buildActivity(CPActivity.class).setup().get();
        submit(openBox(categories, R.id.cp_toolbar, R.id.cp_search_view), "guide");

        // Searching from the categories screen restarts that same screen with the term and an
        // isSearched flag; it does not open SearchActivity.
        Intent searched = nextStarted();
        assertEquals(CPActivity.class.getName(), searched.getComponent().getClassName());
        assertTrue(searched.getBooleanExtra("isSearched", false));
        assertEquals("guide", searched.getStringExtra("term"));
        // Past terms are stored in the "suggestionpref" file as a count plus numbered entries, so
        // one search gives suggestions_size 1 and suggestions_0 "guide".
        SharedPreferences prefs = categories.getSharedPreferences("suggestionpref", 0);
        assertEquals(1, prefs.getInt("suggestions_size", 0));
        assertEquals("guide", prefs.getString("suggestions_0", null));

        // Building the screen from the intent the search produced is the same as landing on the
        // results.
        CPActivity again = Robolectric.buildActivity(CPActivity.class, searched).setup().get();
        MaterialSearchView box = openBox(again, R.id.cp_toolbar, R.id.cp_search_view);
        assertEquals(Arrays.asList("guide"), offered(box));
        // Clicking row 0 submits "guide" again, and the count becomes 2, so a repeated term is
        // stored a second time rather than merged.
        suggestionList(box).performItemClick(null, 0, 0);
        assertEquals("guide", nextStarted().getStringExtra("term"));
        assertEquals(2, prefs.getInt("suggestions_size", 0));
    }

    @Test
    public void categorySearchListsTheResultsTitledWithTheCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPListActivity.class)
                .putExtra("category", "Technology").putExtra("slug", "technology").putExtra("color", R.color.teal);
        CPListActivity list = Robolectric.buildActivity(CPListActivity.class, intent).setup().get();
        submit(openBox(list, R.id.cplist_toolbar, R.id.cplist_search_view), "guide");

        Intent searched = nextStarted();
        assertEquals(CPListActivity.class.getName(), searched.getComponent().getClassName());
        assertTrue(searched.getBooleanExtra("isSearched", false));
        assertEquals("guide", searched.getStringExtra("term"));
        assertEquals("Technology", searched.getStringExtra("category"));
        // The colour resource id is passed on to the results screen unchanged.
        assertEquals(R.color.teal, searched.getIntExtra("color", 0));

        CPListActivity results = Robolectric.buildActivity(CPListActivity.class, searched).setup().get();
        // The title is the searched_in string, a space, then the category name, for example
        // searched_in + " Technology".
        assertEquals(results.getString(R.string.searched_in) + " Technology",
                ((Toolbar) results.findViewById(R.id.cplist_toolbar)).getTitle().toString());
        // firstRow collects every text in row 0, so this passes if the title appears anywhere in
        // that card.
        assertTrue(firstRow(results, R.id.cplist_recyclerview).contains("Travel Light: A Packing Guide"));
        // The term stored by this test's earlier submit is also offered on the results screen.
        assertEquals(Arrays.asList("guide"), offered(openBox(results, R.id.cplist_toolbar, R.id.cplist_search_view)));
    }

    @Test
    public void searchBoxOffersTheTabsAndOpensANewSearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("term", "zzzz");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        MaterialSearchView box = openBox(search, R.id.search_toolbar, R.id.search_search_view);
        // On the search screen the box offers the tab names from R.array.tab_name, in array order,
        // instead of past terms.
        assertEquals(Arrays.asList(search.getResources().getStringArray(R.array.tab_name)), offered(box));
        // Clicking position 2, the third tab name, starts a search with the term "travel".
        suggestionList(box).performItemClick(null, 2, 2);
        assertEquals("travel", nextStarted().getStringExtra("term"));

        submit(openBox(search, R.id.search_toolbar, R.id.search_search_view), "guide");
        Intent searched = nextStarted();
        assertEquals(SearchActivity.class.getName(), searched.getComponent().getClassName());
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, searched).setup().get();
        // On this screen the toolbar title is just the term, without a searched_in prefix.
        assertEquals("guide", ((Toolbar) results.findViewById(R.id.search_toolbar)).getTitle().toString());
        assertTrue(firstRow(results, R.id.search_recyclerview).contains("Travel Light: A Packing Guide"));
    }

    @Test
    public void backClosesAnOpenBoxBeforeLeaving() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPListActivity.class).putExtra("category", "Travel");
        CPListActivity list = Robolectric.buildActivity(CPListActivity.class, intent).setup().get();
        Intent term = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("term", "guide");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, term).setup().get();

        // Both screens stay alive at the same time, each with its own box open.
        MaterialSearchView listBox = openBox(list, R.id.cplist_toolbar, R.id.cplist_search_view);
        MaterialSearchView searchBox = openBox(search, R.id.search_toolbar, R.id.search_search_view);
        // The first back press on each screen only closes its box, so neither screen is finishing
        // yet.
        list.onBackPressed();
        search.onBackPressed();
        assertFalse(listBox.isSearchOpen() || searchBox.isSearchOpen());
        assertFalse(list.isFinishing() || search.isFinishing());

        // With the boxes already closed, a second back press finishes each screen.
        list.onBackPressed();
        search.onBackPressed();
        assertTrue(list.isFinishing() && search.isFinishing());
    }
}
