/*
 * Drives CommentActivity against the site under Robolectric. A post is opened and taken as loaded
 * once its progress bar is gone, and then each comment row's texts are read. The post helper opens
 * the add-comment dialog of post 106, checks the prefilled name and email, enters content, submits
 * and waits for the status toast, optionally recreating the activity first. An unknown email
 * leaves the comment pending and unlisted, while a stored approved user's comment is listed last,
 * also after recreating.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.qualavo.wordroid.site.StandInSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentsTest extends SiteTest {

    private static ActivityController<CommentActivity> open(String postId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("postId", postId).putExtra("numComments", 3);
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        View progress = screen.get().findViewById(R.id.comments_progressBar);
        // The progress bar going to GONE is taken as the sign that the comments request has come
        // back.
        idleUntil("comments of " + postId, () -> progress.getVisibility() == View.GONE);
        return screen;
    }

    /** The texts (name, date, tag, content) of every comment row of a freshly opened post. */
    private static List<List<String>> rows(String postId) throws Exception {
        RecyclerView recycler = open(postId).get().findViewById(R.id.comments_list_recycler);
        List<List<String>> rows = new ArrayList<>();
        // Only rows holding a commentContent view count, so a comment's place in the result can
        // differ from its adapter position.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(recycler, i);
            if (row.findViewById(R.id.commentContent) != null) {
                rows.add(texts(row));
            }
        }
        return rows;
    }

    private static Menu menu(android.app.Activity activity, int toolbar) throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(toolbar)).getMenu();
        // The menu item may appear only after later main-thread work, so this idles until it
        // exists.
        idleUntil("menu", () -> menu.findItem(R.id.action_add_comment) != null);
        return menu;
    }

    @Test
    public void listsApprovedCommentsInOrderAndTagsReplies() throws Exception {
        List<List<String>> rows = rows("124");
        // Each row is name, date, tag and content; an empty tag marks a top-level comment and
        // Reply a reply, in the order the site gives.
        assertEquals(Arrays.asList("Maria Lopez", "On Fri, Mar 24 2017", "",
                "Rolling shirts really works. Thanks for the tips!"), rows.get(0));
        assertEquals(Arrays.asList("Omar Haddad", "On Fri, Mar 24 2017", "Reply", "Glad it helped, Maria!"), rows.get(1));
        assertEquals(Arrays.asList("Peter Novak", "On Sat, Mar 25 2017", "",
                "I always forget the charger. Adding it to my list."), rows.get(2));

        // Post 101 yields no rows even though the numComments extra says 3, so the rows come from
        // the site and not from that count.
        assertEquals(0, rows("101").size());
    }

    @Test
    public void addCommentItemOnlyOnTheCommentScreen() throws Exception {
        assertTrue(menu(open("124").get(), R.id.comment_toolbar).findItem(R.id.action_add_comment).isVisible());
        // SearchActivity's toolbar menu also carries this item id, which must stay hidden there.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("term", "zzzz")).setup().get();
        assertFalse(menu(search, R.id.search_toolbar).findItem(R.id.action_add_comment).isVisible());
    }

    /**
     * Opens the add-comment dialog from post 106's menu, turns the screen if rotated, checks the
     * prefill, and posts content.
     */
    private static void post(String name, String email, String content, boolean rotated) throws Exception {
        ActivityController<CommentActivity> screen = open("106");
        menu(screen.get(), R.id.comment_toolbar).performIdentifierAction(R.id.action_add_comment, 0);
        screen.get().getFragmentManager().executePendingTransactions();
        // recreate destroys and rebuilds the activity as a rotation would; the restored dialog
        // must still post to post 106.
        CommentActivity activity = rotated ? screen.recreate().get() : screen.get();
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("add_comment")).getDialog();
        assertEquals(name, ((EditText) dialog.findViewById(R.id.add_name)).getText().toString());
        assertEquals(email, ((EditText) dialog.findViewById(R.id.add_email)).getText().toString());
        ((EditText) dialog.findViewById(R.id.add_content)).setText(content);
        // As on a device, the site answers only after the form has closed.
        synchronized (StandInSite.class) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The main looper is idled while this thread still holds the StandInSite class lock,
            // so any code that needs that lock waits until the click's main-thread work has run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // startsWith is used because the status follows the prefix: OK or PENDING in the tests
        // below.
        idleUntil("comment status", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Comment Status"));
    }

    @Test
    public void commentFromUnknownEmailIsPendingAndNotListed() throws Exception {
        post("Undefined", "undefined@example.com", "Waiting for approval", false);

        assertEquals("Comment Status: PENDING", ShadowToast.getTextOfLatestToast());
        // The latest alert dialog is the status message shown after the form, not the form itself.
        assertEquals("Your comment is pending for approval",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (List<String> row : rows("106")) {
            assertFalse(row.contains("Waiting for approval"));
        }
    }

    @Test
    public void commentFromApprovedEmailIsPostedAndListedWhole() throws Exception {
        // Storing the name and email first makes the form prefill them, and the site accepts the
        // comment at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_name", "Maria Lopez").putString("user_email", "maria.lopez@example.com").apply();
        post("Maria Lopez", "maria.lopez@example.com", "Salt & pepper = taste", false);

        assertEquals("Comment Status: OK", ShadowToast.getTextOfLatestToast());
        assertEquals("Your comment is posted",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        List<List<String>> rows = rows("106");
        // Index 3 is the content; the & and = come back exactly as typed.
        assertEquals("Salt & pepper = taste", rows.get(rows.size() - 1).get(3));
    }

    @Test
    public void commentFormTurnedWithTheScreenPostsToItsPost() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_name", "Maria Lopez").putString("user_email", "maria.lopez@example.com").apply();
        post("Maria Lopez", "maria.lopez@example.com", "Written before turning", true);

        assertEquals("Comment Status: OK", ShadowToast.getTextOfLatestToast());
        List<List<String>> rows = rows("106");
        assertEquals("Written before turning", rows.get(rows.size() - 1).get(3));
    }
}
