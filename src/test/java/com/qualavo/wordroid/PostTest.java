/*
 * Robolectric tests of PDActivity, the post screen, opened three ways. It can open from a list
 * row's intent, by id with fromid set, or from OfflineActivity's saved list while StandInSite is
 * stopped. The tests read the HTML the WebView received and drive the toolbar menu for comments
 * and saving. They also call the Android JavaScript interface as a tapped image would, and check
 * the retry dialog shown for an unknown id.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualavo.wordroid.site.StandInSite;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostTest extends SiteTest {

    /**
     * The folder of the image links used by post 124, against which the saved-post and slider
     * intents are compared.
     */
    private static final String IMAGES = "https://sample-blog.example/wp-content/uploads/2017/03/";

    private static PDActivity open(Intent intent) {
        return Robolectric.buildActivity(PDActivity.class, intent).setup().get();
    }

    /**
     * Opening by id gives PDActivity no title or content in the intent; the by-id tests wait for
     * these to appear after the reply.
     */
    private static Intent byId(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), PDActivity.class)
                .putExtra("fromid", true).putExtra("id", id);
    }

    /** The HTML the post's WebView got, once it got some. */
    private static String content(PDActivity post) throws Exception {
        WebView webView = (WebView) post.findViewById(R.id.pd_webview);
        // Until loadDataWithBaseURL has been called on the WebView, the shadow reports null, so a
        // non-null value marks the loaded content.
        idleUntil("the content", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(PDActivity post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    private static void menu(PDActivity post, int item) {
        ((Toolbar) post.findViewById(R.id.pd_toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void postOpenedFromAListShowsItsTitleAndContent() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("term", "guide")).setup().get();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recyclerview);
        // The wait requires at least one row, because row 0 is tapped next.
        idleUntil("the results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        row(results, 0).performClick();

        // The intent the row started is used to build a real PDActivity.
        PDActivity post = open(nextStarted());
        assertEquals("Travel Light: A Packing Guide", text(post, R.id.pd_title));
        assertEquals("Omar Haddad", text(post, R.id.pd_author));
        String html = content(post);
        assertTrue(html, html.contains("One carry-on bag is enough"));
        // each image tells the bridge its own index
        assertTrue(html, html.contains("Android.showToast('0', 0)") && html.contains("Android.showToast('2', 2)"));
    }

    @Test
    public void postOpenedByIdShowsTheAnswer() throws Exception {
        PDActivity post = open(byId(124));
        // When opened by id, the title is filled only after the reply arrives, hence the wait.
        idleUntil("the title", () -> text(post, R.id.pd_title).equals("Travel Light: A Packing Guide"));
        assertEquals("2017-03-24 08:00:00", text(post, R.id.pd_date));
        assertTrue(content(post).contains("Roll shirts"));

        menu(post, R.id.action_comments);
        Intent comments = nextStarted();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("124", comments.getStringExtra("postId"));
        // The comments intent carries the post's comment count, 3 for post 124.
        assertEquals(3, comments.getIntExtra("numComments", -1));
    }

    @Test
    public void savedPostsAreListedAndReadWithoutTheSite() throws Exception {
        // Posts 124 and then 101 are saved; content(post) first waits for the load so that there
        // is a post to save.
        for (int id : new int[] {124, 101}) {
            PDActivity post = open(byId(id));
            content(post);
            menu(post, R.id.action_save);
            assertEquals(post.getString(R.string.post_saved_msg), ShadowToast.getTextOfLatestToast());
        }

        // With the site stopped, both the saved list and the opened post must come from storage.
        StandInSite.stop();
        try {
            OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
            RecyclerView saved = (RecyclerView) offline.findViewById(R.id.offline_recycler_view);
            assertTrue(texts(row(saved, 1)).contains("A Beginner's Guide to Home Networks"));
            // Row 0 holds post 124, the first one saved.
            assertTrue(texts(row(saved, 0)).contains("Travel Light: A Packing Guide"));
            row(saved, 0).performClick();

            Intent intent = nextStarted();
            assertEquals("124", intent.getStringExtra("ID"));
            // The saved image link is the original thumbnail with its size suffix, not the
            // width-hinted link the lists pass.
            assertEquals(IMAGES + "post-124-300x200.jpg", intent.getStringExtra("img"));
            assertEquals("2017-03-24 08:00:00", intent.getStringExtra("date"));
            // The saved comment count travels as ccount.
            assertEquals(3, intent.getIntExtra("ccount", -1));
            PDActivity post = open(intent);
            assertEquals("Travel Light: A Packing Guide", text(post, R.id.pd_title));
            assertTrue(content(post).contains("One carry-on bag is enough"));
            // a request to the stopped site would end in the retry dialog
            long end = System.currentTimeMillis() + 1000;
            // This waits a second of wall-clock time so that a request to the stopped site would
            // have time to fail and show a dialog.
            idleUntil("a second", () -> System.currentTimeMillis() > end);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            StandInSite.start();
        }
    }

    @Test
    public void tappedImageOpensTheSliderAtThatImage() throws Exception {
        PDActivity post = open(byId(124));
        content(post);
        WebView webView = (WebView) post.findViewById(R.id.pd_webview);
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).showToast("1", 1);

        // Calling showToast on the Android interface with index 1 acts as a tap on the second
        // image. The slider intent carries all three links as image0 to image2, with length 3 and
        // scrollto 1.
        Intent intent = nextStarted();
        assertEquals(ImageSliderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("length", 0));
        assertEquals(1, intent.getIntExtra("scrollto", -1));
        assertEquals(IMAGES + "suitcase-124.jpg", intent.getStringExtra("image0"));
        assertEquals(IMAGES + "clothes-124.jpg", intent.getStringExtra("image1"));
        assertEquals(IMAGES + "map-124.jpg", intent.getStringExtra("image2"));

        // The slider opens at the tapped image, with one carousel page per image.
        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, intent).setup().get();
        CarouselView carousel = (CarouselView) slider.findViewById(R.id.slider_carousel);
        assertEquals(1, carousel.getCurrentItem());
        // The carousel's first child is its ViewPager, whose adapter count is the number of
        // images.
        assertEquals(3, ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void unknownPostOffersRetry() throws Exception {
        PDActivity post = open(byId(999));
        // Post 999 is unknown to the site, so the load fails and the retry dialog shows the
        // failure body message.
        idleUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(post.getString(R.string.failed_to_load_content_msg_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The retry fails again, and a new dialog instance replaces the first one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("a new retry dialog", () -> ShadowDialog.getLatestDialog() != dialog);
    }
}
