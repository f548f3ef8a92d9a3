package com.qualavo.wordroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Takes a push from the push service's delivery broadcast and hands it on, as the local
 * Config.PUSH_NOTIFICATION broadcast, to the screen that is open.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
        pushNotification.putExtra("title", intent.getStringExtra("title"));
        pushNotification.putExtra("message", intent.getStringExtra("message"));
        // The push data is text; the screens read the post id as an int and use -1 when absent.
        String postId = intent.getStringExtra("postId");
        if (postId != null) {
            pushNotification.putExtra("postId", Integer.parseInt(postId));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);
    }
}
