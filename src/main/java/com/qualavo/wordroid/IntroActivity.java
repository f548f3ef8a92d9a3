/*
 * Shows a four-page intro carousel with Skip and Next buttons, and while the screen is in the
 * foreground turns each local push broadcast into a toast and a system notification. The
 * page-change listener keeps CURRENT_PAGE up to date, and both the button labels and next() rely
 * on it. Finishing the last page opens SigUpActivity, while skip just closes the screen. Tapping
 * the notification opens PDActivity for the pushed post id.
 */
package com.qualavo.wordroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

public class IntroActivity extends AppCompatActivity {

    /**
     * Must equal the length of images, titles and descs, because setViewForPosition indexes all
     * three arrays by position.
     */
    private int TOTAL_SLIDES = 4;
    /**
     * Written only by onPageSelected, so it stays 0 until the user or next() changes page.
     */
    private int CURRENT_PAGE = 0;

    /**
     * Parallel arrays: index i of images, titles and descs together make up slide i.
     */
    private int[] images = {R.drawable.ic_marketing, R.drawable.ic_analytics, R.drawable.ic_target, R.drawable.ic_earn_money};
    private String[] titles = {"Powerful Notifications System", "Firebase Analytics", "Major Devices Supported", "Monetize with AdMob"};
    private String[] descs = {"Your users get notified automatically whenever you push an update to your site",
            "Firebase Analytics to give you the deep info about your app users.",
            "This app runs smoothly on 4.0.3+. \nSo you won't miss any opportunity",
            "Earn more money by showing Banner and Interstitial ads. \nPowered by AdMob"};

    Button next, skip;
    CarouselView carouselView;

    private String TAG = IntroActivity.class.getSimpleName();
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Registered in onResume and unregistered in onPause, so pushes that arrive while this
        // screen is paused or stopped are not handled here.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    // new push notification is received
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // A missing postId becomes -1, and the post activity then receives id -1.
                    int postId = intent.getIntExtra("postId", -1);

                    Log.e("Notifications", "Title: " + message + "\nID:" + postId);

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext());

                    final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // PDActivity gets "fromid" set to true and "id" set to the post id, which is
                    // -1 when the broadcast carried none.
                    Intent resultIntent = new Intent(IntroActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", postId);

                    // Request code 0 and FLAG_UPDATE_CURRENT mean every push reuses one
                    // PendingIntent and replaces its extras, so tapping an older notification
                    // opens the newest post id.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(IntroActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);

                }
            }
        };

        skip = (Button) findViewById(R.id.skipBtn);
        next = (Button) findViewById(R.id.nextBtn);
        carouselView = (CarouselView) findViewById(R.id.intro_carousel);
        // This page count decides how many times setViewForPosition is called, once for each index
        // from 0 to 3.
        carouselView.setPageCount(TOTAL_SLIDES);
        carouselView.setViewListener(viewListener);

        carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CURRENT_PAGE = position;

                // With 4 slides, only position 3 hides Skip and turns Next into the finish label;
                // every other position restores both.
                if (CURRENT_PAGE == TOTAL_SLIDES - 1) {
                    skip.setVisibility(View.GONE);
                    next.setText(R.string.intro_finish_btn);
                } else {
                    skip.setVisibility(View.VISIBLE);
                    next.setText(R.string.intro_next_btn);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds a single notification with auto-cancel, the default notification sound, and the
     * message both as content text and as the one inbox line. It is posted under the shared ID, so
     * it replaces whatever notification is currently shown.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
        // The second setSmallIcon call wins, so the small icon is always the launcher icon, while
        // the large icon is decoded from the icon argument.
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Config.NOTIFICATION_ID, notification);
    }

    @Override
    protected void onResume() {
        // Registering after super.onResume pairs with the unregister in onPause, so the receiver
        // is never registered twice.
        super.onResume();

        // register push notification receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            // Inflated with a null parent, so any layout params on the root of slide_1 are
            // ignored, and the carousel attaches the view itself.
            View customView = getLayoutInflater().inflate(R.layout.slide_1, null);
            // A fresh color is picked each time a page view is created, so a slide can change
            // color when the carousel rebuilds it.
            customView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), new RandColors().getRandomColor()));

            TextView title = (TextView) customView.findViewById(R.id.intro_slide_title_text);
            TextView desc = (TextView) customView.findViewById(R.id.intro_slide_desc_text);
            ImageView img = (ImageView) customView.findViewById(R.id.intro_slider_img);

            title.setText(titles[position]);
            desc.setText(descs[position]);
            img.setImageResource(images[position]);

            return customView;
        }
    };

    /**
     * Closes the intro without opening the sign-up screen.
     */
    public void skip(View view) {
        finish();
    }

    public void next(View view) {
        // On the last page (index 3), this starts SigUpActivity and finishes the intro so Back
        // cannot return to it. On any other page it advances one slide, and onPageSelected then
        // updates CURRENT_PAGE.
        if (CURRENT_PAGE == TOTAL_SLIDES - 1) {
            Intent i = new Intent(IntroActivity.this, SigUpActivity.class);
            startActivity(i);
            finish();
        } else {
            carouselView.setCurrentItem(carouselView.getCurrentItem() + 1);
        }
    }
}
