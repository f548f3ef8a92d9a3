/*
 * Shows search results for the term passed in the "term" extra. It fetches them page by page with
 * Volley and parses each response with ParseJSON.jsonAPIHome into a list with endless scrolling.
 * The first response builds the RecyclerView, later responses are appended, and tapping a row
 * opens PDActivity with that post's fields. The theme is taken from the stored primary color
 * before the layout is set. While the screen is resumed, local "pushNotification" broadcasts
 * become system notifications, and submitting a new query opens another instance of this screen.
 */
package com.qualavo.wordroid;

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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualavo.wordroid.models.AllData;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Next page to request. It starts at 1 and advances only after a successful response, so a
     * retry after an error asks for the same page again.
     */
    private int page=1;
    /**
     * Posts from the most recent response only; each databack call replaces it.
     */
    private List<AllData> templist = new ArrayList<>();
    /**
     * All posts loaded so far, in list order; click positions index into it.
     */
    private List<AllData> sList = new ArrayList<>();
    private RequestQueue requestQueue;
    private FooterAdapter<ProgressItem> footerAdapter;
    private FastItemAdapter<Item1> fastAdapter;
    private MaterialSearchView searchView;
    private String searchString;
    private String color;
    /**
     * Page limit for endless scrolling: the parser's page total plus one, compared with page in
     * onLoadMore.
     */
    private double totalpagecount;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // changeTheme calls setTheme, which must run before setContentView inflates the layout for
        // the theme to apply to it.
        changeTheme();
        setContentView(R.layout.activity_search);
        // Turns local broadcasts with action "pushNotification" into system notifications. It is
        // registered only between onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // -1 is passed on when the broadcast has no post id.
                    int id = intent.getIntExtra("postId", -1);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // Tapping the notification opens PDActivity with the post id and the fromid
                    // flag set.
                    Intent resultIntent = new Intent(SearchActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", id);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // extras are replaced by those of the latest notification.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(SearchActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);


                }

            }
        };



        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.search_progressBar);
        searchView = (MaterialSearchView) findViewById(R.id.search_search_view);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The term serves both as the toolbar title and as the query sent in sendRequest.
        searchString = getIntent().getStringExtra("term");
        getSupportActionBar().setTitle(searchString);


        // The first page is requested right away, and the list is built when its response arrives.
        sendRequest();
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query opens another SearchActivity on top of this one instead of
                // reloading this screen.
                Intent intent = new Intent(SearchActivity.this.getApplicationContext(), SearchActivity.class);
                intent.putExtra("term", query);
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });
        searchView.setVoiceSearch(true);
        // Suggestions come from the tab_name string array.
        searchView.setSuggestions(getResources().getStringArray(R.array.tab_name));

    }

    /**
     * Builds an inbox-style notification whose only line is the message, then posts it.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


        inboxStyle.addLine(message);

        Notification notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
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
        // Every notification uses the same Config.NOTIFICATION_ID, so a new one replaces the one
        // shown before.
        notificationManager.notify(Config.NOTIFICATION_ID, notification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Maps the stored primary color to one of nineteen themes. The int is masked to 24 bits and
     * formatted as uppercase "#RRGGBB"; for example, the default 2 becomes "#000002", which
     * matches no case and falls to BaseTheme.
     */
    private void changeTheme() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int defaultColor = 2;
        int chosencolor = sharedPrefs.getInt("pref_primary_color", defaultColor);
        color = String.format("#%06X", 0xFFFFFF & chosencolor);
        int c;

        // The first switch turns the color string into an index from 0 to 18, or -1 when it
        // matches none; the second switch picks the theme for that index.
        switch (color) {
            case "#F44336":
                c = 0;
                break;
            case "#E91E63":
                c = 1;
                break;
            case "#9C27B0":
                c = 2;
                break;
            case "#673AB7":
                c = 3;
                break;
            case "#3F51B5":
                c = 4;
                break;
            case "#2196F3":
                c = 5;
                break;
            case "#03A9F4":
                c = 6;
                break;
            case "#00BCD4":
                c = 7;
                break;
            case "#009688":
                c = 8;
                break;
            case "#4CAF50":
                c = 9;
                break;
            case "#8BC34A":
                c = 10;
                break;
            case "#CDDC39":
                c = 11;
                break;
            case "#FFEB3B":
                c = 12;
                break;
            case "#FFC107":
                c = 13;
                break;
            case "#FF9800":
                c = 14;
                break;
            case "#FF5722":
                c = 15;
                break;
            case "#795548":
                c = 16;
                break;
            case "#9E9E9E":
                c = 17;
                break;
            case "#607D8B":
                c = 18;
                break;
            default:
                c = -1;
                break;
        }

        switch (c) {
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
        // requestQueue is created only by the first sendRequest, so it can still be null here.
        if (requestQueue != null) {
            // cancelAll(this) drops every pending request tagged with this activity, so no
            // response reaches databack after destruction.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // An open search overlay is closed first, and only a second back press leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button goes back directly, even if the search overlay is open.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The search item from the shared main menu is made visible and handed to the
        // MaterialSearchView, which opens its overlay from that item.
        menu.findItem(R.id.action_search).setVisible(true);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    public void sendRequest() {
        // Uri.encode escapes the term for the query string; for example, "new york" on page 2
        // gives Config.jSearch + "new%20york&page=2".
        String JSON_URL = Config.jSearch + Uri.encode(searchString) + "&page=" + page;
        Log.e("SearchActivity", JSON_URL);
        StringRequest stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // databack runs before page++, so it still sees 1 for the first response
                        // and builds the list then; later responses are appended.
                        databack(response);
                        page++;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                        // On failure the dialog lets the user retry the same page.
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

    private void showdialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton(R.string.failed_positive_button_text,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress bar is shown again before the retry.
                        progressBar.setVisibility(View.VISIBLE);
                        sendRequest();
                    }
                });
        dlgAlert.setNegativeButton(R.string.failed_negative_button_text,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dlgAlert.create().show();
    }

    /**
     * Parses one response, appends its posts to sList and records the page limit. For example, a
     * "pages" value of 3 gives totalpagecount 4.0, while a count of 25 without "pages" gives 2.5 +
     * 1 = 3.5.
     */
    private void databack(String json) {
        ParseJSON pj = new ParseJSON(json);
        templist = pj.jsonAPIHome();
        totalpagecount = pj.getTotalpagecount() + 1;
        for (int i = 0; i < templist.size(); i++) {
            sList.add(templist.get(i));
        }
        if (page == 1) {
            setupRecyclerView(recyclerView);
        } else {
            addData();
        }
    }

    /**
     * Adds only the latest page's posts to the adapter, which keeps adapter positions in step with
     * sList.
     */
    private void addData() {
        for (int i = 0; i < templist.size(); i++) {
            // Item1 receives the title, the category, author and id joined into one string, the
            // image URL and the application context.
            fastAdapter.add(new Item1(templist.get(i).getTitle(), templist.get(i).getCategory_name(), templist.get(i).getAuthor() + templist.get(i).getId(), templist.get(i).getImg(), getApplicationContext()));
        }
    }

    /**
     * Runs once, on the first response: fills the list from templist, hides the progress bar, and
     * sets up click handling and endless scrolling.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        fastAdapter = new FastItemAdapter();
        recyclerView.setAdapter(fastAdapter);
        for (int i = 0; i < templist.size(); i++) {
            fastAdapter.add(new Item1(templist.get(i).getTitle(), templist.get(i).getCategory_name(), templist.get(i).getAuthor() + templist.get(i).getId(), templist.get(i).getImg(), getApplicationContext()));
        }
        progressBar.setVisibility(View.GONE);
        fastAdapter.withSelectable(true);

        // One Intent is reused for every click, and its extras are overwritten each time before
        // startActivity.
        final Intent intent = new Intent(getApplicationContext(), PDActivity.class);
        fastAdapter.withItemEvent(new ClickEventHook<Item1>() {
            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                // The click hook attaches to the root view of each Item1 row; other view holders
                // get no hook.
                if (viewHolder instanceof Item1.ViewHolder) {
                    return ((Item1.ViewHolder) viewHolder).itemView;
                }
                return null;
            }

            @Override
            public void onClick(View v, int position, FastAdapter<Item1> fastAdapter, Item1 item) {
                // The position indexes sList, which holds the posts in the same order they were
                // added to the adapter.
                intent.putExtra("ID", sList.get(position).getId());
                intent.putExtra("img", sList.get(position).getImg());
                intent.putExtra("title", sList.get(position).getTitle());
                intent.putExtra("date", sList.get(position).getDatetime());
                intent.putExtra("author", sList.get(position).getAuthor());
                startActivity(intent);

            }
        });


        footerAdapter = new FooterAdapter<>();
        // The adapter is set again, now wrapped by the footer adapter so a progress row can appear
        // below the posts.
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(footerAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                footerAdapter.clear();
                footerAdapter.add(new ProgressItem().withEnabled(false));
                // Example with totalpagecount 4.0: pages 2 and 3 are requested, and once page
                // reaches 4 the all-loaded toast shows and the progress row is removed.
                if (page < totalpagecount) {
                    sendRequest();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.all_posts_loaded_msg, Toast.LENGTH_SHORT).show();
                    footerAdapter.clear();
                }
            }
        });

    }

}
