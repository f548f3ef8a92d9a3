package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends SiteTest {

    private static Notification push(String title, String message, String postId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.qualavo.wordroid")
                .setPackage(app.getPackageName()).putExtra("title", title).putExtra("message", message);
        if (postId != null) {
            push.putExtra("postId", postId);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void pushShowsNotificationThatOpensThePost() {
        Robolectric.buildActivity(OfflineActivity.class).setup();

        Notification notification = push("New post", "Travel Light: A Packing Guide", "124");
        assertEquals("New post", shadowOf(notification).getContentTitle().toString());
        assertEquals("Travel Light: A Packing Guide", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PDActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromid", false));
        assertEquals(124, open.getIntExtra("id", 0));

        // A push without a post id replaces the notification and hands -1 on.
        notification = push("Hello", "News", null);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals(-1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("id", 0));
    }
}
