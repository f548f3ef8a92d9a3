/*
 * Shows a themed screen with a toolbar and a tab strip whose pages come from the tab_name string
 * array, and turns local "pushNotification" broadcasts into system notifications. onCreate applies
 * a theme chosen from the stored primary color before inflating the layout, then builds the
 * broadcast receiver, toolbar, drawer and pager. onResume registers the receiver and onPause
 * removes it, so pushes arrive here only while this screen is in front. Tapping a notification
 * starts PDActivity with the post id and a fromid flag.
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
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.qualavo.wordroid.adapters.ViewPagerAdapter;

public class LPActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created once in onCreate and reused by every onResume/onPause pair, so the instance that was
     * registered is the same one that gets unregistered.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Preferred primary color as a six-digit hex string with the alpha stripped, filled by
     * changeTheme and only used there to pick a style.
     */
    private String color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because setTheme only affects views inflated after the
        // call.
        changeTheme();

        setContentView(R.layout.activity_lp);
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // show the pushed post as a notification
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // Falls back to -1 when the broadcast carries no postId, and that value is
                    // passed on to the detail screen unchanged.
                    int postId = intent.getIntExtra("postId",-1);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    Uri alarmSound = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Intent resultIntent = new Intent(LPActivity.this, PDActivity.class);

                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", postId);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one
                    // PendingIntent and overwrite its extras, so a tap opens the most recently
                    // pushed postId.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(LPActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message,
                            resultPendingIntent, alarmSound);
                }
            }
        };

        Toolbar toolbar = (Toolbar) findViewById(R.id.lp_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Latest Posts");

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.lp_drawer_layout);
        // Locked closed so the drawer cannot be swiped open; the toolbar's up button goes back
        // instead through onOptionsItemSelected.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager, which builds the tabs from the
        // adapter's pages.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Reports every drawer item as handled without acting on it.
        return true;
    }

    /**
     * Builds an inbox-style notification holding the single message line, with sound, auto-cancel
     * on tap and the given PendingIntent. The id Config.NOTIFICATION_ID is fixed, so each new push
     * replaces the previous notification instead of adding another.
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

    private void changeTheme(){
        SharedPreferences themePref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default 2 only applies when no color is stored; it formats to "#000002", matches no
        // case and selects BaseTheme0.
        int primaryColor = themePref.getInt("pref_primary_color", 2);
        // Masking with 0xFFFFFF drops the alpha byte, so a stored 0xFFF44336 becomes "#F44336" and
        // selects Theme01.
        color = String.format("#%06X", (0xFFFFFF & primaryColor));

        // Nineteen exact uppercase hex strings each map to their own style; any other value falls
        // to the default branch.
        switch(color){
            case "#F44336":
                setTheme(R.style.Theme01);
                break;
            case "#E91E63":
                setTheme(R.style.Theme02);
                break;
            case "#9C27B0":
                setTheme(R.style.Theme03);
                break;
            case "#673AB7":
                setTheme(R.style.Theme04);
                break;
            case "#3F51B5":
                setTheme(R.style.Theme05);
                break;
            case "#2196F3":
                setTheme(R.style.Theme06);
                break;
            case "#03A9F4":
                setTheme(R.style.Theme07);
                break;
            case "#00BCD4":
                setTheme(R.style.Theme08);
                break;
            case "#009688":
                setTheme(R.style.Theme09);
                break;
            case "#4CAF50":
                setTheme(R.style.Theme010);
                break;
            case "#8BC34A":
                setTheme(R.style.Theme011);
                break;
            case "#CDDC39":
                setTheme(R.style.Theme012);
                break;
            case "#FFEB3B":
                setTheme(R.style.Theme013);
                break;
            case "#FFC107":
                setTheme(R.style.Theme014);
                break;
            case "#FF9800":
                setTheme(R.style.Theme015);
                break;
            case "#FF5722":
                setTheme(R.style.Theme016);
                break;
            case "#795548":
                setTheme(R.style.Theme017);
                break;
            case "#9E9E9E":
                setTheme(R.style.Theme018);
                break;
            case "#607D8B":
                setTheme(R.style.Theme019);
                break;
            default:
                setTheme(R.style.BaseTheme0);
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),getApplicationContext());
        // One fragment is added per entry of tab_name, in array order, so tab order follows the
        // resource.
        for(int i=0;i<getResources().getStringArray(R.array.tab_name).length;i++) {
            adapter.addFragment(getResources().getStringArray(R.array.tab_name)[i]);
        }
        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps every page's fragment alive instead of recreating
        // pages when the user swipes away and back.
        viewPager.setOffscreenPageLimit(getResources().getStringArray(R.array.tab_name).length);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow behaves like the back button; the call then still falls through to
                // the superclass result.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, matched
        // here by the action string alone.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }
}
