/*
 * Sends a cloud-messaging push to the app as a broadcast under Robolectric, then checks the
 * notification it raises and the screen a tap on it would open. send builds the broadcast, idles
 * the main looper so the receiver runs, and returns the notification manager. push also asserts
 * that exactly one notification is held and returns the one posted under id 100. The @Before step
 * resets the JVM-wide LocalBroadcastManager, so only screens built in the current test can answer
 * a push.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class PushTest extends SiteTest {

    /** LocalBroadcastManager is one for the whole JVM, where screens that other tests left open would answer too. */
    @Before
    public void forgetOtherTestsScreens() throws Exception {
        // Clearing this private static field makes the next getInstance call build a new manager
        // with no receivers registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Notification push(String title, String message, String postId) {
        NotificationManager manager = send(title, message, postId);
        // size() counts every notification held, so after the second push in the first test this
        // passes only if the new notification replaced the old one rather than being added.
        assertEquals(1, shadowOf(manager).size());
        // Looks up the notification posted under id 100 with no tag; if the app posted under
        // another id this returns null.
        return shadowOf(manager).getNotification(100);
    }

    private static NotificationManager send(String title, String message, String postId) {
        Application app = RuntimeEnvironment.getApplication();
        // The action and category match a cloud-messaging receive broadcast, and setPackage limits
        // delivery to this app; title, message and postId all travel as string extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.qualavo.wordroid")
                .setPackage(app.getPackageName()).putExtra("title", title).putExtra("message", message);
        if (postId != null) {
            push.putExtra("postId", postId);
        }
        app.sendBroadcast(push);
        // Receivers run on the main looper, so no notification exists until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushShowsNotificationThatOpensThePost() {
        // A screen must be alive for a push to be shown, as onlyOpenScreensShowPushes checks.
        Robolectric.buildActivity(OfflineActivity.class).setup();

        Notification notification = push("New post", "Travel Light: A Packing Guide", "124");
        assertEquals("New post", shadowOf(notification).getContentTitle().toString());
        assertEquals("Travel Light: A Packing Guide", shadowOf(notification).getContentText().toString());
        // The saved intent of the PendingIntent is what a tap on the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PDActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromid", false));
        // The string extra "124" arrives at the post screen as the int 124.
        assertEquals(124, open.getIntExtra("id", 0));

        // A push without a post id replaces the notification and hands -1 on.
        notification = push("Hello", "News", null);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals(-1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void onlyOpenScreensShowPushes() {
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(LPActivity.class).setup(),
                Robolectric.buildActivity(CPActivity.class).setup(),
                Robolectric.buildActivity(CPListActivity.class, new Intent().putExtra("category", "Travel")).setup(),
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("term", "guide")).setup(),
                Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("postId", "124")).setup(),
                Robolectric.buildActivity(IntroActivity.class).setup(),
                Robolectric.buildActivity(OfflineActivity.class).setup());
        // Cycles each screen through pause and resume once more after setup.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().resume();
        }
        // Even with all seven screens open, one push gives exactly one notification, which push
        // checks; cancelAll then empties the manager for the final count.
        push("New post", "Travel Light: A Packing Guide", "124");
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // send is used rather than push because, once every screen is destroyed, the manager stays
        // empty and push's check for one notification would fail.
        assertEquals(0, shadowOf(send("New post", "Travel Light: A Packing Guide", "124")).size());
    }
}
