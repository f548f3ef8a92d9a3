/*
 * Shows a paged list of posts for one category, or the results of a search within it, and opens a
 * post's detail screen on tap. onCreate applies a theme from the passed colour, reads the
 * category, slug and search extras, and calls sendRequest. Each Volley response goes through
 * databack, which appends the parsed posts to cplist and then either builds the RecyclerView
 * (first page) or adds rows to it (later pages); only after that is page advanced. Scrolling near
 * the end triggers the next sendRequest until page passes totalpagecount. While resumed, a local
 * "pushNotification" broadcast becomes a system notification, and each submitted search query is
 * saved as a suggestion and opens a new instance of this screen.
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
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CPListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * category and slug start as the raw extras; sendRequest may replace them with their
     * URL-encoded forms.
     */
    private String category, slug;
    private int color;
    private RequestQueue requestQueue;
    private FastItemAdapter fastAdapter;
    private Toolbar toolbar;
    /**
     * The next page to request, starting at 1; it advances only after a successful response, so
     * databack sees 1 while handling the first page.
     */
    private int page = 1;
    /**
     * totalpagecount is set from each parsed response and bounds endless loading in onLoadMore.
     */
    private double totalpagecount = 1, postcount = 0;
    /**
     * tempcplist holds only the posts of the latest response, while cplist accumulates every
     * loaded post in display order, so a row's adapter position indexes into cplist.
     */
    private List<AllData> tempcplist = new ArrayList<>();
    private List<AllData> cplist = new ArrayList<>();
    private MaterialSearchView searchView;
    /**
     * When true, sendRequest builds the search URL from term instead of the category URL.
     */
    private Boolean isSearched = false;
    private String term;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String StrColor;
    private FooterAdapter<ProgressItem> footerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before changeTheme, which needs it; without a "color" extra a random palette colour
        // is used.
        color = getIntent().getIntExtra("color", new RandColors().getRandomColor());
        // setTheme only affects views inflated afterwards, so the theme is chosen before
        // super.onCreate and setContentView.
        changeTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cplist);

        // Registered in onResume and removed in onPause, so pushes broadcast while this screen is
        // in the background are not shown by it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // -1 when the broadcast carries no postId.
                    int postId = intent.getIntExtra("postId", -1);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // PDActivity is told the post comes by id, with "fromid" set to true and the
                    // pushed postId.
                    Intent resultIntent = new Intent(CPListActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid", true);
                    resultIntent.putExtra("id", postId);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so tapping the notification opens the post of the
                    // latest push.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(CPListActivity.this, 0,
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);

                }
            }
        };

        toolbar = (Toolbar) findViewById(R.id.cplist_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        category = getIntent().getStringExtra("category");
        slug = getIntent().getStringExtra("slug");

        // fall back to the category name when no slug was passed
        if (slug == null) {
            slug = category;
        }

        // A search launch carries isSearched and term; the category extra is kept so the title,
        // and any further search from that screen, stay tied to it.
        isSearched = getIntent().getBooleanExtra("isSearched", false);
        if (isSearched) {
            term = getIntent().getStringExtra("term");
        }
        // With no category extra at all, the screen is titled as the latest posts.
        if (category == null) {
            getSupportActionBar().setTitle("Latest Posts");
        } else if (isSearched) {
            getSupportActionBar().setTitle(getString(R.string.searched_in) + " " + category);
        } else {
            getSupportActionBar().setTitle(category);
        }
        recyclerView = (RecyclerView) findViewById(R.id.cplist_recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.cplist_progressBar);
        // The first request goes out before the search view is set up; Volley delivers its
        // response later on the main thread.
        sendRequest();
        searchView = (MaterialSearchView) findViewById(R.id.cplist_search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored as a suggestion first, then a new instance of this screen
                // runs the search while this one stays on the back stack.
                addToSuggestion(query);
                Intent resultIntent = new Intent(getApplicationContext(), CPListActivity.class);
                resultIntent.putExtra("color", color);
                // The name as it came, as sendRequest may have encoded the field for the URL.
                resultIntent.putExtra("category", getIntent().getStringExtra("category"));
                resultIntent.putExtra("isSearched", true);
                resultIntent.putExtra("term", query);
                startActivity(resultIntent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setVoiceSearch(true);
        // Suggestions are loaded once here, so queries submitted from this screen only appear in
        // screens created later.
        searchView.setSuggestions(loadArray());

    }

    /**
     * Builds an inbox-style notification with the message as its one line and posts it under
     * Config.NOTIFICATION_ID; because that id is fixed, each new push replaces the previous
     * notification instead of adding another.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int pushIcon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
        notification = mBuilder.setSmallIcon(pushIcon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), pushIcon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Config.NOTIFICATION_ID, notification);

    }


    public boolean isTablet(Context context) {
        // Large and extra-large screens both count as tablets and get a two-column grid.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Reads suggestions back in the order they were added: with suggestions_size 3, keys
     * suggestions_0 to suggestions_2 fill a three-element array; with no saved size the array is
     * empty, and a missing key leaves a null entry.
     */
    public String[] loadArray() {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("suggestionpref", MODE_PRIVATE);
        int size = prefs.getInt("suggestions_size", 0);
        String[] array = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString("suggestions_" + i, null);
        return array;
    }

    /**
     * Writes the suggestion at index size and then raises the count, so the same query submitted
     * twice is stored twice; commit writes synchronously, before the next screen is started.
     */
    private void addToSuggestion(String suggestion) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("suggestionpref", MODE_PRIVATE);
        int size = prefs.getInt("suggestions_size", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("suggestions_size", size + 1);
        editor.putString("suggestions_" + size, suggestion);
        editor.commit();
    }

    private void changeTheme() {

        // getColorByRes turns the colour resource into a hex string and the switch picks the
        // matching numbered theme; any string outside these nineteen values gets BaseTheme.
        StrColor = new RandColors().getColorByRes(color);

        switch (StrColor) {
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
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestQueue is created on the first sendRequest; cancelAll(this) drops pending requests
        // tagged with this activity so their listeners do not run on a destroyed screen, and stop
        // halts the queue's dispatch threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes straight to the platform back handling, so it does not
            // pass through the search-view check in the override below.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view; only a second back leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the search view to the toolbar's search action so tapping it opens the view;
        // searchView is already set because onCreate runs before the menu is created.
        searchView.setMenuItem(item);
        return true;
    }

    public void sendRequest() {
        // A local copy, so term keeps the raw query while only the URL gets the encoded one.
        String searchTerm = term;
        try {
            // Only values containing a space are encoded, and the encoded value replaces the
            // field: URLEncoder turns "my news" into "my+news". The replaced value has no space
            // left, so later calls do not encode it a second time.
            if (category != null && category.contains(" ")) {
                category = URLEncoder.encode(category, "UTF-8");
            }
            if (slug != null && slug.contains(" ")) {
                slug = URLEncoder.encode(slug, "UTF-8");
            }
            if (term != null) {
                searchTerm = URLEncoder.encode(term, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the values stay as they were and the request is still sent.
            e.printStackTrace();
        }

        // Category listing: for page 2 and slug "news" the URL is Config.jCategoryPosts followed
        // by "2&slug=news".
        String JSON_URL = Config.jCategoryPosts + page + "&slug=" + slug;

        if (isSearched) {
            // A search replaces the category URL entirely, so neither slug nor category is sent.
            JSON_URL = Config.jSearch + searchTerm + "&page=" + page;
        }

        Log.e("JSON URL", JSON_URL);

        StringRequest stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        databack(response);
                        // Runs after databack, so databack still sees the number of the page it is
                        // handling.
                        page++;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                        // page is left unchanged here, which is why the dialog's retry asks for
                        // the same page.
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
     * Retry resends the same page number because page was not advanced. Cancel, or dismissing the
     * dialog, hides the spinner and stops loading.
     */
    private void showdialog() {
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);
        dlgAlert.setPositiveButton(R.string.failed_positive_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        sendRequest();
                    }
                }
        );
        dlgAlert.setNegativeButton(R.string.failed_negative_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.GONE);
            }
        });
        dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Back or a tap outside the dialog counts as a cancel and runs the cancel listener above.
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    private void databack(String json) {

        // ParseJSON supplies this page's posts and the total page count reported in the response.
        ParseJSON pj = new ParseJSON(json);
        tempcplist = pj.jsonAPIHome();
        totalpagecount = pj.getTotalpagecount();

        // The new posts are appended to cplist before rows are added, keeping cplist positions in
        // step with adapter positions.
        for (int i = 0; i < tempcplist.size(); i++) {
            cplist.add(tempcplist.get(i));
        }

        // page is still 1 only for the first successful response; the list is built then, and
        // later pages are appended to it.
        if (page == 1) {
            setupRecyclerView(recyclerView);
        } else {
            addData();
        }

    }

    /**
     * Later pages are added as Item2 rows, whereas the first page uses Item1; each row class has
     * its own click hook in setupRecyclerView.
     */
    private void addData() {

        for (int i = 0; i < tempcplist.size(); i++) {
            fastAdapter.add(new Item2(
                    tempcplist.get(i).getTitle(),
                    tempcplist.get(i).getCategory_name(),
                    tempcplist.get(i).getAuthor(),
                    tempcplist.get(i).getImg(),
                    getApplicationContext()
            ));
        }

    }


    /**
     * Runs once, for the first page: it chooses a two-column grid on large screens and a single
     * column otherwise, then adds Item1 rows from tempcplist, the click hooks and the
     * endless-scroll footer.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        boolean isTablet = isTablet(getApplicationContext());

        if (isTablet) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        fastAdapter = new FastItemAdapter();

        recyclerView.setAdapter(fastAdapter);
        for (int i = 0; i < tempcplist.size(); i++) {
            fastAdapter.add(new Item1(
                    tempcplist.get(i).getTitle(),
                    tempcplist.get(i).getCategory_name(),
                    tempcplist.get(i).getAuthor(),
                    tempcplist.get(i).getImg(),
                    getApplicationContext()
            ));
        }
        // The full-screen spinner covers only the first load; later loads show a progress item in
        // the footer instead.
        progressBar.setVisibility(View.GONE);

        fastAdapter.withSelectable(true);
        // One Intent is shared by all click hooks; each click overwrites the extras it sets before
        // starting PDActivity.
        final Intent intent = new Intent(getApplicationContext(), PDActivity.class);
        // FastAdapter matches hooks by view holder type, so one hook is registered for each row
        // class the adapter can hold.
        fastAdapter.withItemEvent(new ClickEventHook<Item1>() {
            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof Item1.ViewHolder) {
                    return ((Item1.ViewHolder) viewHolder).itemView;
                }
                return null;
            }

            @Override
            public void onClick(View v, int position, FastAdapter<Item1> fastAdapter, Item1 item) {

                // position indexes cplist, which holds every loaded post in the same order as the
                // rows.
                intent.putExtra("ID", cplist.get(position).getId());
                intent.putExtra("img", cplist.get(position).getImg());
                intent.putExtra("title", cplist.get(position).getTitle());
                intent.putExtra("date", cplist.get(position).getDatetime());
                intent.putExtra("author", cplist.get(position).getAuthor());
                startActivity(intent);
            }
        });
        fastAdapter.withItemEvent(new ClickEventHook<Item2>() {
            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof Item2.ViewHolder) {
                    return ((Item2.ViewHolder) viewHolder).itemView;
                }
                return null;
            }

            @Override
            public void onClick(View v, int position, FastAdapter<Item2> fastAdapter, Item2 item) {
                intent.putExtra("ID", cplist.get(position).getId());
                intent.putExtra("img", cplist.get(position).getImg());
                intent.putExtra("title", cplist.get(position).getTitle());
                intent.putExtra("date", cplist.get(position).getDatetime());
                intent.putExtra("author", cplist.get(position).getAuthor());
                startActivity(intent);
            }
        });
        fastAdapter.withItemEvent(new ClickEventHook<Item3>() {
            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof Item3.ViewHolder) {
                    return ((Item3.ViewHolder) viewHolder).itemView;
                }
                return null;
            }

            @Override
            public void onClick(View v, int position, FastAdapter<Item3> adapter, Item3 item) {
                intent.putExtra("ID", cplist.get(position).getId());
                intent.putExtra("img", cplist.get(position).getImg());
                intent.putExtra("title", cplist.get(position).getTitle());
                startActivity(intent);
            }
        });

        footerAdapter = new FooterAdapter();

        // Wrapping fastAdapter in the footer places the progress item after the last post; this
        // wrapped adapter replaces the one set above.
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));

        // onLoadMore fires as scrolling nears the end; the footer is cleared first so at most one
        // progress item is shown.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(footerAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                footerAdapter.clear();
                footerAdapter.add(new ProgressItem().withEnabled(false));
                // page is the next page to fetch: with totalpagecount 3, after pages 1 to 3 have
                // loaded page is 4, so 4 <= 3 fails and the toast is shown instead of another
                // request.
                if (page <= totalpagecount) {
                    sendRequest();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.all_posts_loaded_msg, Toast.LENGTH_SHORT).show();
                    footerAdapter.clear();
                }
            }
        });

    }
}
