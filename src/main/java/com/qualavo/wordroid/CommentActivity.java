/*
 * Shows the comments of one post, fetched page by page as JSON through Volley and listed in a
 * RecyclerView with an endless-scroll footer. onCreate applies the saved theme before inflating
 * the layout, then sendRequest loads the first page. Each successful response goes to databack,
 * which builds the list on page 1 and appends to it afterwards. The scroll listener asks for the
 * next page while page is at most totalpagecount, and a failed fetch opens a retry dialog that
 * calls sendRequest again. While the screen is resumed, a local broadcast receiver turns
 * "pushNotification" intents into a system notification, and the menu opens CommentDialog to post
 * a new comment.
 */
package com.qualavo.wordroid;

import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualavo.wordroid.models.CommentsData;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity {
    /**
     * Rebuilt by each sendRequest call from Config.jComment followed by the post id.
     */
    String JSON_URL;
    private Toolbar toolbar;
    /**
     * Preferred primary color written as "#RRGGBB" by changeTheme.
     */
    private String color;
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FastItemAdapter fastAdapter;
    private FooterAdapter<ProgressItem> footerAdapter;
    /**
     * Number of the page being requested. It starts at 1 and rises only after a successful
     * response, so databack still sees 1 for the first page, even after failed attempts and
     * retries.
     */
    private int page = 1;
    /**
     * Post id passed in the launching intent; when it is null, no comments are requested.
     */
    private String postId = null;
    /**
     * Page count from the last parsed response; onLoadMore stops requesting once page exceeds it.
     */
    private double totalpagecount;
    private TextView commentContent;
    private int numComments;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so notifications
     * are built only while this screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Comments of the most recently parsed page only; it is replaced on each response.
     */
    private List<CommentsData> templist = new ArrayList<>();
    /**
     * Comments of every page parsed so far, in the order they arrived.
     */
    private List<CommentsData> mainlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView, or the inflated views would keep the
        // default theme.
        changeTheme();
        setContentView(R.layout.activity_comment);

        //initializing broadcast receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // Shadows the postId field; the value is -1 when the broadcast carries no int
                    // under "postId".
                    int postId = intent.getIntExtra("postId", -1);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // A tap on the notification opens PDActivity with the post id from the
                    // broadcast and the "fromid" flag set.
                    Intent resultIntent = new Intent(CommentActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", postId);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // extras are overwritten by the latest broadcast.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(CommentActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);
                }
            }
        };

        toolbar = (Toolbar)findViewById(R.id.comment_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.comments_list_recycler);
        progressBar = (ProgressBar) findViewById(R.id.comments_progressBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.comment_page_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only postId decides below whether anything loads; numComments is only stored.
        postId = getIntent().getStringExtra("postId");
        numComments = getIntent().getIntExtra("numComments", 0);

        // Without a post id no request is sent, so the list is never set up.
        if (postId!=null) {
            sendRequest();
        }
    }

    /**
     * Posts one notification whose InboxStyle holds the message as a single line. Because the id
     * is Config.NOTIFICATION_ID every time, a new notification replaces the one shown before
     * instead of adding another.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
        // setSmallIcon is called twice and the later call, with the launcher icon, is the one
        // kept, while the large icon is decoded from the icon argument.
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

    /**
     * Maps the stored color preference to one of nineteen themes. The int is masked to its low 24
     * bits and printed as six upper-case hex digits, so an ARGB value 0xFFF44336 becomes
     * "#F44336", index 0 and Theme1; each listed color at index i picks Theme(i+1). The default 2
     * becomes "#000002", matches no case, leaves colorInfo at -1 and falls back to BaseTheme.
     */
    private void changeTheme() {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        int colorProvider = sharedPrefs.getInt("pref_primary_color", 2);
        color = String.format("#%06X", (0xFFFFFF & colorProvider));
        int colorInfo = -1;
        switch (color) {
            case "#F44336":
                colorInfo = 0;
                break;
            case "#E91E63":
                colorInfo = 1;
                break;
            case "#9C27B0":
                colorInfo = 2;
                break;
            case "#673AB7":
                colorInfo = 3;
                break;
            case "#3F51B5":
                colorInfo = 4;
                break;
            case "#2196F3":
                colorInfo = 5;
                break;
            case "#03A9F4":
                colorInfo = 6;
                break;
            case "#00BCD4":
                colorInfo = 7;
                break;
            case "#009688":
                colorInfo = 8;
                break;
            case "#4CAF50":
                colorInfo = 9;
                break;
            case "#8BC34A":
                colorInfo = 10;
                break;
            case "#CDDC39":
                colorInfo = 11;
                break;
            case "#FFEB3B":
                colorInfo = 12;
                break;
            case "#FFC107":
                colorInfo = 13;
                break;
            case "#FF9800":
                colorInfo = 14;
                break;
            case "#FF5722":
                colorInfo = 15;
                break;
            case "#795548":
                colorInfo = 16;
                break;
            case "#9E9E9E":
                colorInfo = 17;
                break;
            case "#607D8B":
                colorInfo = 18;
                break;
            default:
                break;
        }

        switch (colorInfo) {
            case 0:
                setTheme(R.style.Theme1);
                break;
            case 1:
                setTheme(R.style.Theme2);
                break;
            case 2:
                setTheme(R.style.Theme3);
                break;
            case 3:
                setTheme(R.style.Theme4);
                break;
            case 4:
                setTheme(R.style.Theme5);
                break;
            case 5:
                setTheme(R.style.Theme6);
                break;
            case 6:
                setTheme(R.style.Theme7);
                break;
            case 7:
                setTheme(R.style.Theme8);
                break;
            case 8:
                setTheme(R.style.Theme9);
                break;
            case 9:
                setTheme(R.style.Theme10);
                break;
            case 10:
                setTheme(R.style.Theme11);
                break;
            case 11:
                setTheme(R.style.Theme12);
                break;
            case 12:
                setTheme(R.style.Theme13);
                break;
            case 13:
                setTheme(R.style.Theme14);
                break;
            case 14:
                setTheme(R.style.Theme15);
                break;
            case 15:
                setTheme(R.style.Theme16);
                break;
            case 16:
                setTheme(R.style.Theme17);
                break;
            case 17:
                setTheme(R.style.Theme18);
                break;
            case 18:
                setTheme(R.style.Theme19);
                break;
            default:
                setTheme(R.style.BaseTheme);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null when no request was ever sent, as happens with a missing post id.
        if (requestQueue != null) {
            // Cancels the requests tagged with this activity in sendRequest, so no response
            // callback reaches the destroyed views, then stops the queue's threads.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver object is registered again on every resume, and unregistered on pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Fetches the comments JSON for postId. On success databack runs before page++, so it sees the
     * number of the page just loaded; on failure the retry dialog opens and page stays unchanged.
     */
    public void sendRequest() {
        JSON_URL = Config.jComment + postId;
        Log.e("CommentActivity", "JSON: " + JSON_URL);

        StringRequest stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        databack(response);
                        page++;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                        showdialog();
                    }
                });
        // One queue serves the screen; the tag lets onDestroy cancel the request.
        stringRequest.setTag(this);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the load-failure dialog with the spinner visible. Retry requests the same page again,
     * while the negative button or a cancel hides the spinner and leaves the list as it is.
     */
    private void showdialog() {
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);
        dlgAlert.setPositiveButton(R.string.failed_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressBar.setVisibility(View.VISIBLE);
                sendRequest();
            }
        });
        dlgAlert.setNegativeButton(R.string.failed_negative_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressBar.setVisibility(View.GONE);
            }
        });
        dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressBar.setVisibility(View.GONE);
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Parses one response, keeps its comments in templist and appends them to mainlist, and
     * refreshes totalpagecount each time. It then creates the list for the first page or appends
     * to it for later pages.
     */
    private void databack(String json) {
        ParseJSON pj = new ParseJSON(json);
        templist = pj.jComments();
        totalpagecount = pj.getTotalpagecount();
        Log.e("Total Page", "" + totalpagecount);

        for(int i=0; i<templist.size(); i++)
            mainlist.add(templist.get(i));

        // page still holds the number of the page just parsed here, because sendRequest increments
        // it only after this method returns.
        if (page == 1) {
            setupRecyclerView(recyclerView);
        }
        else {
            addData();
        }
    }

    /**
     * Appends the latest page's comments below those already shown; fastAdapter exists here
     * because page 1 went through setupRecyclerView.
     */
    private void addData() {
        for (int i = 0; i < templist.size(); i++) {
            fastAdapter.add(new CommentItem(templist.get(i).getName(),
                    templist.get(i).getContent(), templist.get(i).getDatetime(),
                    templist.get(i).getAvatarUrl(), templist.get(i).getParent(),
                    getApplicationContext()));
        }
    }

    /**
     * Builds the list from the first page, hides the spinner and wraps the item adapter in a
     * footer adapter that holds the loading row.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        fastAdapter = new FastItemAdapter<>();

        // This plain adapter is replaced at the end of the method by the footer-wrapped one.
        recyclerView.setAdapter(fastAdapter);

        for (int i = 0; i < templist.size(); i++) {
            fastAdapter.add(new CommentItem(templist.get(i).getName(),
                    templist.get(i).getContent(), templist.get(i).getDatetime(),
                    templist.get(i).getAvatarUrl(), templist.get(i).getParent(),
                    getApplicationContext()));
        }

        progressBar.setVisibility(View.GONE);

        fastAdapter.withSelectable(true);

        footerAdapter = new FooterAdapter<>();
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(footerAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                // A disabled progress row is shown in the footer before deciding whether another
                // page exists.
                footerAdapter.clear();
                footerAdapter.add(new ProgressItem().withEnabled(false));
                // With totalpagecount 3, page is 2 after the first response, so pages 2 and 3 are
                // requested; once page reaches 4, the toast appears and the footer is cleared.
                if (page <= totalpagecount) {
                    sendRequest();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.all_comments_loaded_msg, Toast.LENGTH_SHORT).show();
                    footerAdapter.clear();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The add-comment entry of the main menu is made visible on this screen.
        MenuItem addComment = menu.findItem(R.id.action_add_comment);
        addComment.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean bOk;
        // Up acts as back. The add-comment case has no break, so after opening the dialog it falls
        // into default and the superclass decides the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                bOk = true;
                break;
            case R.id.action_add_comment:
                showAddCommentDialog();
            default:
                bOk = super.onOptionsItemSelected(item);
        }

        return bOk;
    }

    /**
     * Passes the post id and this activity to a new CommentDialog, then shows it under the tag
     * "add_comment".
     */
    private void showAddCommentDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        CommentDialog commentDialog = new CommentDialog();
        commentDialog.setId(postId);
        commentDialog.setContext(CommentActivity.this);
        commentDialog.show(fragmentManager, "add_comment");
    }
}
