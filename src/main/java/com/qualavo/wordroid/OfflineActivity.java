/*
 * Lists posts stored in the local database and opens one in PDActivity when tapped, passing its
 * stored fields and an isOffline flag. onCreate applies the preferred theme, builds a receiver for
 * local "pushNotification" broadcasts, loads every post through DatabaseHandler and fills the
 * RecyclerView only when at least one post exists. The posts list is shared state: rows are added
 * in its order, so a clicked position indexes straight back into it. The receiver is registered in
 * onResume and removed in onPause, so push notifications are raised only while this screen is in
 * front.
 */
package com.qualavo.wordroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.qualavo.wordroid.models.Post;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;

import java.util.List;

public class OfflineActivity extends AppCompatActivity{
    /**
     * Loaded once in onCreate and never changed afterwards; row positions in the adapter line up
     * with indexes in this list.
     */
    List<Post> posts;
    private Toolbar toolbar;
    private FastItemAdapter fastAdapter;
    private RecyclerView recyclerView;
    /**
     * Wraps fastAdapter and becomes the adapter the RecyclerView finally uses.
     */
    private FooterAdapter<ProgressItem> footerAdapter;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Preferred primary color as a six-digit hex string without alpha, set by changeTheme.
     */
    String color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since setTheme only affects views inflated after it.
        changeTheme();

        setContentView(R.layout.activity_offline);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // show the pushed post as a notification
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // Defaults to -1 when the broadcast has no postId.
                    int postId = intent.getIntExtra("postId",-1);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    Uri alarmSound = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Intent resultIntent = new Intent(OfflineActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", postId);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // overwrites its extras, so a tap always opens the newest pushed post.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(OfflineActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message,
                            resultPendingIntent, alarmSound);
                }
            }
        };

        toolbar = (Toolbar) findViewById(R.id.offline_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.offline_recycler_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.offline_page_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHandler db = new DatabaseHandler(this);

        posts = db.getAllPosts();
        // The count is only logged; whether the list is built depends on posts.size(). With zero
        // posts the RecyclerView gets no layout manager or adapter and stays empty.
        int size = db.getPostsCount();
        if (posts.size() > 0) {
            setupRecyclerView(recyclerView);
        }
        Log.e("Database Size", "" + size);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back, then the call falls through to the superclass
                // result.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same notification as the other screens: fixed id Config.NOTIFICATION_ID, so a new push
     * replaces the previous one.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message,
                                       PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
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
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    private void changeTheme(){
        SharedPreferences themePref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored color the default 2 formats to "#000002", matches no case and selects
        // BaseTheme.
        int primaryColor = themePref.getInt("pref_primary_color", 2);
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF2196F3 becomes "#2196F3" and selects
        // Theme6.
        color = String.format("#%06X", (0xFFFFFF & primaryColor));

        switch(color){
            case "#F44336":
                setTheme(R.style.Theme1);
                break;
            case "#E91E63":
                setTheme(R.style.Theme2);
                break;
            case "#9C27B0":
                setTheme(R.style.Theme3);
                break;
            case "#673AB7":
                setTheme(R.style.Theme4);
                break;
            case "#3F51B5":
                setTheme(R.style.Theme5);
                break;
            case "#2196F3":
                setTheme(R.style.Theme6);
                break;
            case "#03A9F4":
                setTheme(R.style.Theme7);
                break;
            case "#00BCD4":
                setTheme(R.style.Theme8);
                break;
            case "#009688":
                setTheme(R.style.Theme9);
                break;
            case "#4CAF50":
                setTheme(R.style.Theme10);
                break;
            case "#8BC34A":
                setTheme(R.style.Theme11);
                break;
            case "#CDDC39":
                setTheme(R.style.Theme12);
                break;
            case "#FFEB3B":
                setTheme(R.style.Theme13);
                break;
            case "#FFC107":
                setTheme(R.style.Theme14);
                break;
            case "#FF9800":
                setTheme(R.style.Theme15);
                break;
            case "#FF5722":
                setTheme(R.style.Theme16);
                break;
            case "#795548":
                setTheme(R.style.Theme17);
                break;
            case "#9E9E9E":
                setTheme(R.style.Theme18);
                break;
            case "#607D8B":
                setTheme(R.style.Theme19);
                break;
            default:
                setTheme(R.style.BaseTheme);
        }
    }

    public boolean isTablet(Context context) {
        // screenLayout is masked down to its size bits, so only the size class is compared; large
        // and xlarge screens count as tablets, small and normal ones do not.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        boolean isTablet = isTablet(getApplicationContext());
        // Tablets get a two-column grid, other screens a single-column list.
        if(isTablet) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        fastAdapter = new FastItemAdapter();
        recyclerView.setAdapter(fastAdapter);

        for (int i = 0; i < posts.size(); i++) {
            // Each row gets the post's title and featured image; the two middle arguments are
            // passed empty.
            fastAdapter.add(new Item1(posts.get(i).getTitle(), "", "",
                    posts.get(i).getFeatImg(), getApplicationContext()));
        }

        //set this if you want to enable selection handling of the adapter
        fastAdapter.withSelectable(true);

        // One Intent is shared by every click; each tap overwrites the same extras before starting
        // the activity, so values from an earlier tap are replaced.
        final Intent intent = new Intent(getApplicationContext(), PDActivity.class);
        fastAdapter.withItemEvent(new ClickEventHook<Item1>() {
            @Override
            public void onClick(View v, int position, FastAdapter<Item1> fastAdapter, Item1 item) {

                // position indexes posts directly, which holds because rows were added in list
                // order and the list is not modified after setup.
                intent.putExtra("ID", posts.get(position).getId());
                intent.putExtra("img", posts.get(position).getFeatImg());
                intent.putExtra("title", posts.get(position).getTitle());
                intent.putExtra("date", posts.get(position).getDate());
                intent.putExtra("content",posts.get(position).getContent());
                intent.putExtra("ccount", posts.get(position).getCommentCount());
                // The transition name is read from the clicked row's image view and passed along
                // with the post data.
                intent.putExtra("transitionName", ViewCompat.getTransitionName(v.findViewById(R.id.item1_img)));
                intent.putExtra("isOffline", true);
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(OfflineActivity.this,
                        v.findViewById(R.id.item1_img), "item1Transition");
                // The scene-transition bundle is only passed on Lollipop and later; older versions
                // start the activity without the shared-image animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, optionsCompat.toBundle());
                } else {
                    startActivity(intent);
                }
            }

            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                // Returning the whole itemView makes the entire row clickable for Item1 holders;
                // any other holder gets null and no click handling.
                if (viewHolder instanceof Item1.ViewHolder) {
                    return ((Item1.ViewHolder) viewHolder).itemView;
                }
                return null;
            }
        });

        footerAdapter = new FooterAdapter<>();
        // Replaces the adapter set earlier with the footer wrapper, so the list shows the post
        // rows followed by the footer section.
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));
    }
}
