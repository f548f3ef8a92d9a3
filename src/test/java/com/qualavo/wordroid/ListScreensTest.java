/*
 * Robolectric tests of the list screens against StandInSite: latest posts in tabs, the category
 * grid, one category's posts, search and comments. A test builds a screen and waits with idleUntil
 * for the adapter that the first reply sets. It then scrolls to the end to trigger paging and
 * checks row counts, toasts and the intent a tapped row starts. While a further page loads, a
 * progress footer row is counted with the posts. Two helpers cover lifecycle cases:
 * dropsPendingReply closes a screen before its reply can arrive, and retriesUntilLoaded stops the
 * site until a retry dialog shows.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.qualavo.wordroid.adapters.ViewPagerAdapter;
import com.qualavo.wordroid.site.StandInSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ListScreensTest extends SiteTest {

    @Test
    public void latestTabsListPostsAndOpenThem() throws Exception {
        LPActivity lp = Robolectric.buildActivity(LPActivity.class).setup().get();
        TabLayout tabs = lp.findViewById(R.id.tabs);
        // The first tab is Latest, followed by one tab per category, in the text the tabs display.
        assertEquals(Arrays.asList("Latest", "technology", "travel"), texts(tabs));

        // A loaded tab holds one page of 10 posts and no footer yet.
        RecyclerView latest = tabList(lp, 0);
        assertEquals(10, latest.getAdapter().getItemCount());
        assertEquals("Morning Stretches for Desk Workers", texts(row(latest, 9)).get(0));

        tabs.getTabAt(1).select();
        RecyclerView technology = tabList(lp, 1);
        assertEquals(10, technology.getAdapter().getItemCount());
        assertEquals("Guide to Choosing Wireless Headphones", texts(row(technology, 0)).get(0));
        // last: the tap's scene transition leaves the screen's layout suppressed under Robolectric
        assertOpens(row(latest, 0), "124", "Travel Light: A Packing Guide", "2017-03-24 08:00:00", "Omar Haddad");
    }

    @Test
    public void latestPagesUntilAllPostsLoaded() throws Exception {
        RecyclerView latest = tabList(Robolectric.buildActivity(LPActivity.class).setup().get(), 0);
        // The first scroll brings page 2: 20 posts plus the footer gives 21 rows.
        scrollToEnd(latest, 21); // 20 posts and the progress footer
        // 25 rows are 24 posts plus the footer after a short third page of 4. No toast has shown
        // yet, because the end has not been reported.
        scrollToEnd(latest, 25);
        assertNull(ShadowToast.getTextOfLatestToast());
        // On the next scroll the count falls to 24 as the footer is dropped, and only then does
        // the all-loaded toast appear.
        scrollToEnd(latest, 24);
        assertEquals(latest.getContext().getString(R.string.all_posts_loaded_msg), ShadowToast.getTextOfLatestToast());
        // Row 10 is the first post of page 2; opening it checks that paged rows carry their own
        // post's data.
        assertOpens(row(latest, 10), "114", "How Solar Panels Work", "2017-02-17 15:15:00", "Tom Walker");
    }

    @Test
    public void returningToATabOrRotatingKeepsItsList() throws Exception {
        ActivityController<LPActivity> screen = Robolectric.buildActivity(LPActivity.class).setup();
        LPActivity lp = screen.get();
        TabLayout tabs = lp.findViewById(R.id.tabs);
        RecyclerView latest = tabList(lp, 0);
        tabs.getTabAt(1).select();
        tabList(lp, 1);
        tabs.getTabAt(0).select();
        // This waits 1.5 seconds of wall-clock time so that any reload set off by returning to tab
        // 0 would have finished; the latest list must still hold 10 rows afterwards.
        long end = System.currentTimeMillis() + 1500;
        idleUntil("a while", () -> System.currentTimeMillis() > end);
        assertEquals(10, latest.getAdapter().getItemCount());

        // recreate() rebuilds the activity as a rotation would. The list is looked up on the new
        // activity and must again hold one page of 10.
        LPActivity rotated = screen.recreate().get();
        idleUntil("the rebuilt tab", () -> rotated.findViewById(R.id.list_recycler) != null);
        assertEquals(10, loaded(rotated.findViewById(R.id.list_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void categoriesShowTheirCountsInTheirOwnColoursAndOpenTheirPosts() throws Exception {
        CPActivity cp = Robolectric.buildActivity(CPActivity.class).setup().get();
        RecyclerView grid = loaded(cp.findViewById(R.id.cp_recyclerview));
        // A cell's texts are its post count, then its category name.
        View technology = row(grid, 0);
        assertEquals(Arrays.asList("13", "Technology"), texts(technology));
        for (int i = 0; i < grid.getChildCount(); i++) { // each badge in its own category's colour
            View cell = grid.getChildAt(i);
            // The badge colour is read from the cell's GradientDrawable and compared with the
            // title's text colour, so every cell is checked against its own colour.
            assertEquals("cell " + i, titleColour(cell), ((GradientDrawable) cell.findViewById(R.id.colorView)
                    .getBackground()).getColor().getDefaultColor());
        }
        technology.performClick();
        Intent list = nextStarted();
        assertEquals(CPListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Technology", list.getStringExtra("category"));
        assertEquals("technology", list.getStringExtra("slug"));
        // The intent carries a colour resource id, which is resolved here to compare with the
        // tapped cell's title colour. A missing extra falls back to 0.
        assertEquals(titleColour(technology), ContextCompat.getColor(cp, list.getIntExtra("color", 0)));
    }

    @Test
    public void categoriesLoadMoreUntilAllLoaded() throws Exception {
        RecyclerView grid = loaded(Robolectric.buildActivity(CPActivity.class).setup().get()
                .findViewById(R.id.cp_recyclerview));
        // page 2 may come before any scroll, as the first page nearly fills the grid
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // 24 rows are the first 23 categories plus the footer, so any larger count means page 2
        // has arrived.
        idleUntil("more than the first 23 categories", () -> grid.getAdapter().getItemCount() > 24);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // The second scroll reaches the end. The test waits for any toast, then checks that it is
        // the all-categories-loaded text.
        idleUntil("the all loaded toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(grid.getContext().getString(R.string.all_categories_loaded_msg), ShadowToast.getTextOfLatestToast());
        // The last row must be a category cell with a colour badge, which shows no progress footer
        // was left behind once loading ended.
        assertTrue("footer left", row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.colorView) != null);
    }

    @Test
    public void categoryPostsListPagedAndOpened() throws Exception {
        // Threads alive before the screen starts are recorded so that dispatchersSince counts only
        // the dispatchers this screen's queue adds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Activity list = Robolectric.buildActivity(CPListActivity.class, new Intent()
                .putExtra("category", "Technology").putExtra("slug", "technology").putExtra("color", R.color.teal))
                .setup().get();
        // The category name from the intent becomes the toolbar title.
        assertEquals("Technology", ((Toolbar) list.findViewById(R.id.cplist_toolbar)).getTitle());
        RecyclerView posts = loaded(list.findViewById(R.id.cplist_recyclerview));
        assertEquals(10, posts.getAdapter().getItemCount());
        assertOpens(row(posts, 0), "123", "Guide to Choosing Wireless Headphones", "2017-03-21 13:25:00", "Lena Fischer");
        // Technology has 13 posts, the count its grid cell showed. Page 2 adds 3 posts plus the
        // footer, making 14, and the next scroll drops the footer to leave 13 and shows the toast.
        scrollToEnd(posts, 14);
        // A Volley request queue runs 4 network dispatcher threads by default, so exactly 4 after
        // two pages means both requests shared one queue.
        assertEquals("one queue's threads serve both pages", 4, dispatchersSince(before).size());
        assertOpens(row(posts, 10), "105", "The Quick Guide to Backing Up Your Files", "2017-01-17 14:20:00", "Anna Berg");
        scrollToEnd(posts, 13);
        assertEquals(list.getString(R.string.all_posts_loaded_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScreenDropsItsPendingReply() throws Exception {
        dropsPendingReply(LPActivity.class, new Intent(), R.id.list_recycler);
        dropsPendingReply(CPActivity.class, new Intent(), R.id.cp_recyclerview);
        dropsPendingReply(CPListActivity.class, new Intent().putExtra("category", "Travel").putExtra("slug", "travel"),
                R.id.cplist_recyclerview);
        dropsPendingReply(SearchActivity.class, new Intent().putExtra("term", "guide"), R.id.search_recyclerview);
        dropsPendingReply(CommentActivity.class, new Intent().putExtra("postId", "124"), R.id.comments_list_recycler);
    }

    /**
     * The screen is started and destroyed while this thread holds StandInSite's class lock. The
     * test then waits until the queue's threads have ended. Afterwards the list must have no
     * adapter and no dialog may have appeared, so a reply that came late or failed was dropped.
     */
    private static void dropsPendingReply(Class<? extends Activity> screen, Intent intent, int listId) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RecyclerView list;
        synchronized (StandInSite.class) { // the site answers only after the screen has closed
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // 4 new dispatchers confirm that the screen created its queue and sent its request
            // before it was closed.
            assertEquals(4, dispatchersSince(before).size());
            list = controller.get().findViewById(listId);
            // pause, stop and destroy are driven in lifecycle order, as when the user leaves the
            // screen.
            controller.pause().stop().destroy();
        }
        // Every dispatcher started since before must end, which shows that closing the screen shut
        // its queue down.
        idleUntil("the queue's threads to end", () -> dispatchersSince(before).isEmpty());
        assertNull(list.getAdapter());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Volley's network threads started since before and still running. */
    private static List<Thread> dispatchersSince(Set<Thread> before) {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching by type and excluding the before set keeps live threads from other queues
            // out of the count.
            if (thread instanceof NetworkDispatcher && thread.isAlive() && !before.contains(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void searchListsPagedResultsAndOpensThem() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("term", "guide")).setup().get();
        RecyclerView results = loaded(search.findViewById(R.id.search_recyclerview));
        assertEquals(10, results.getAdapter().getItemCount());
        assertEquals("Travel Light: A Packing Guide", texts(row(results, 0)).get(0));
        scrollToEnd(results, 13);
        assertOpens(row(results, 10), "103", "Choosing a Laptop for Students", "2017-01-10 11:05:00", "Lena Fischer");
        scrollToEnd(results, 12);
        assertEquals(search.getString(R.string.all_posts_loaded_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutResultsShowsAnEmptyListAndNoError() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("term", "zzzz")).setup().get();
        // A search with no results still sets an adapter with 0 rows and shows no error dialog.
        assertEquals(0, loaded(search.findViewById(R.id.search_recyclerview)).getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyListScreenOffersRetryWhenTheSiteIsUnreachable() throws Exception {
        retriesUntilLoaded(LPActivity.class, new Intent(), R.id.list_recycler);
        retriesUntilLoaded(CPActivity.class, new Intent(), R.id.cp_recyclerview);
        retriesUntilLoaded(CPListActivity.class, new Intent().putExtra("category", "Travel").putExtra("slug", "travel"),
                R.id.cplist_recyclerview);
        retriesUntilLoaded(SearchActivity.class, new Intent().putExtra("term", "guide"), R.id.search_recyclerview);
    }

    /**
     * The site is stopped so that the screen's first load fails. The test waits until a retry
     * dialog is showing, and the site is restarted in finally so that a failed wait cannot leave
     * it stopped for later tests. Pressing the positive button must then load at least one row.
     */
    private static void retriesUntilLoaded(Class<? extends Activity> screen, Intent intent, int listId) throws Exception {
        Activity activity;
        StandInSite.stop();
        try {
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            idleUntil("the retry dialog of " + screen.getSimpleName(), () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInSite.start();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title is found among the texts of its decor view, and the positive button
        // acts as retry.
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains(activity.getString(R.string.failed_to_load_content_msg_title)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(loaded(activity.findViewById(listId)).getAdapter().getItemCount() > 0);
    }

    private static RecyclerView tabList(LPActivity lp, int position) throws Exception {
        ViewPager pager = lp.findViewById(R.id.viewpager);
        // The tab's fragment comes from the pager's adapter, and the fragment's view holds that
        // tab's list.
        return loaded(((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.list_recycler));
    }

    private static RecyclerView loaded(RecyclerView list) throws Exception {
        // A list has no adapter until its first page arrives, so a non-null adapter marks the
        // first load.
        idleUntil("the list's first page", () -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls to the end of list and waits until it holds rows rows (a progress footer counts too). */
    private static void scrollToEnd(RecyclerView list, int rows) throws Exception {
        // Scrolling to the last row is what triggers the next page request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    private static void assertOpens(View row, String id, String title, String date, String author) {
        row.performClick();
        Intent post = nextStarted();
        assertEquals(PDActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Arrays.asList(id, title, date, author), Arrays.asList(post.getStringExtra("ID"),
                post.getStringExtra("title"), post.getStringExtra("date"), post.getStringExtra("author")));
        // The image extra must end with the post's image name plus the width hint, as the message
        // shows the actual value on failure.
        assertTrue(post.getStringExtra("img"), post.getStringExtra("img").endsWith("/post-" + id + ".jpg?w=550"));
    }

    private static int titleColour(View cell) {
        return ((TextView) cell.findViewById(R.id.category_grid_title)).getCurrentTextColor();
    }
}
