/*
 * Displays a paged grid of categories fetched with Volley, and lets the user search, retry failed
 * loads and open a category. onCreate applies the saved theme before inflating the layout, then
 * requests page 1. Each successful response is parsed into templist and appended to categorylist.
 * The first page builds the grid; later pages add items to it. The endless-scroll listener
 * requests further pages until page passes totalpagecount, while search terms are kept in a
 * SharedPreferences list that feeds the search suggestions.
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
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the list of categories.
 */
public class CPActivity extends AppCompatActivity {

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts reach
     * it only while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created lazily by the first sendRequest and reused for every page and retry; onDestroy
     * cancels this activity's requests and stops it.
     */
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    /**
     * Wraps fastAdapter in setupRecyclerView and holds only the loading ProgressItem shown after
     * the categories.
     */
    private FooterAdapter<ProgressItem> footerAdapter;
    /**
     * Null until the first page arrives; addData relies on setupRecyclerView having created it.
     */
    private FastItemAdapter fastAdapter;
    private MaterialSearchView searchView;
    private ProgressBar progressBar;
    /**
     * Hex string "#RRGGBB" of the saved primary color, set by changeTheme.
     */
    private String color;
    /**
     * Set only when the starting intent carries isSearched=true.
     */
    private String searchString;
    /**
     * Next page to request; starts at 1 and increases only after a successful response, so a retry
     * asks for the same page again.
     */
    private int page = 1;

    /**
     * Categories from the latest response only; replaced on every parse.
     */
    private List<CategoryData> templist = new ArrayList<>();
    /**
     * Every category loaded so far, in the same order they were added to fastAdapter, so an
     * adapter position indexes the matching entry here.
     */
    private List<CategoryData> categorylist = new ArrayList<>();

    /**
     * Total pages reported by the last parsed response; compared with page before more are loaded.
     */
    private double totalpagecount;
    private Boolean isSearched = false; //Status whether this activity is called from the search or category item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since a theme set with setTheme only applies to views
        // inflated afterwards.
        changeTheme();

        setContentView(R.layout.activity_cp);

        //Receives notification in the activity
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the "pushNotification" action builds a notification, matching the filter
                // used when the receiver is registered in onResume.
                if (intent.getAction().equals("pushNotification")) {
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // Falls back to -1 when the broadcast carries no postId.
                    int postId = intent.getIntExtra("postId", -1);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Tapping the notification opens PDActivity with fromid=true and the post id
                    // from the broadcast.
                    Intent resultIntent = new Intent(CPActivity.this, PDActivity.class);
                    resultIntent.putExtra("fromid",true);
                    resultIntent.putExtra("id",postId);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so a tap delivers the newest postId.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(CPActivity.this, 0, resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);

                }
            }
        };

        Toolbar toolbar = (Toolbar) findViewById(R.id.cp_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.categories_page_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When true, this instance was started by a search submit, with the query in "term".
        isSearched = getIntent().getBooleanExtra("isSearched", false);
        if (isSearched) {
            searchString = getIntent().getStringExtra("term");
        }

        recyclerView = (RecyclerView) findViewById(R.id.cp_recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.category_progressBar);
        // Starts loading page 1; the response is handled later by databack, after onCreate has
        // finished setting up the views.
        sendRequest();
        searchView = (MaterialSearchView) findViewById(R.id.cp_search_view);

        //Search box functionality in category page which is seen when search icon is clicked
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Saved first with a synchronous commit, so the new instance started below finds
                // the term when its onCreate calls loadArray.
                addToSuggestion(query);

                //Opens this page again with the search term
                Intent intent = new Intent(getApplicationContext(), CPActivity.class);
                intent.putExtra("isSearched", true);
                intent.putExtra("term", query);
                // Starts a fresh CPActivity on top of this one instead of changing the current
                // grid.
                startActivity(intent);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

        //Enables the voice search button
        searchView.setVoiceSearch(true);

        // Suggestions are read once here; terms saved later appear only in instances created
        // afterwards.
        searchView.setSuggestions(loadArray());
    }

    /*
     * This method changes theme of the app to the saved preference.
     */
    private void changeTheme() {

        // Defaults to 2 when unset; that formats as "#000002", matches no case below and ends in
        // BaseTheme.
        int themeNumber = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_primary_color", 2);
        // Masking with 0xFFFFFF drops the alpha byte, so for example 0xFFE91E63 becomes "#E91E63",
        // then num 1 and Theme2.
        String themecolor = String.format("#%06X", 0xFFFFFF & themeNumber);
        color = themecolor;

        int num = -1;

        // Maps each known color string to a number; any other color leaves num at -1.
        switch (themecolor) {
            case "#E91E63":
                num = 1;
                break;
            case "#9C27B0":
                num = 2;
                break;
            case "#673AB7":
                num = 3;
                break;
            case "#3F51B5":
                num = 4;
                break;
            case "#2196F3":
                num = 5;
                break;
            case "#03A9F4":
                num = 6;
                break;
            case "#00BCD4":
                num = 7;
                break;
            case "#009688":
                num = 8;
                break;
            case "#4CAF50":
                num = 9;
                break;
            case "#8BC34A":
                num = 10;
                break;
            case "#CDDC39":
                num = 11;
                break;
            case "#FFEB3B":
                num = 12;
                break;
            case "#FFC107":
                num = 13;
                break;
            case "#FF9800":
                num = 14;
                break;
            case "#FF5722":
                num = 15;
                break;
            case "#795548":
                num = 16;
                break;
            case "#9E9E9E":
                num = 17;
                break;
            case "#607D8B":
                num = 18;
                break;
            case "#F44336":
                num = 0;
                break;
        }

        // Number n selects Theme(n+1), with "#F44336" as 0 giving Theme1; -1 falls to the default
        // branch and BaseTheme.
        switch (num) {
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
            case 0:
                setTheme(R.style.Theme1);
                break;
            default:
                setTheme(R.style.BaseTheme);
        }
    }

    //The below two methods deal with the SearchView's suggestion box. They load and store search items.
    public String[] loadArray() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("suggestionpref", MODE_PRIVATE);
        // Suggestions are stored as "suggestions_0" up to "suggestions_{size-1}" plus this count;
        // a count of 0 gives an empty array, and a missing key yields a null entry.
        int size = prefs.getInt("suggestions_size", 0);
        String array[] = new String[size];

        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString("suggestions_" + i, null);
        }
        return array;
    }

    /**
     * Appends term at index size and raises the count, e.g. with size 2 it writes "suggestions_2"
     * and stores 3; a repeated term is stored again as a new entry.
     */
    private void addToSuggestion(String term) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("suggestionpref", MODE_PRIVATE);
        int size = prefs.getInt("suggestions_size", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("suggestions_size", size + 1);
        editor.putString("suggestions_" + size, term);
        // commit writes synchronously, so a read right after this call sees the new entry.
        editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause removes what the previous resume
        // added.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancels only requests tagged with this activity in sendRequest, so no pending
            // response reaches databack after destruction.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the toolbar search icon to the search view found in onCreate, which has already
        // run when the menu is created.
        searchView.setMenuItem(item);
        return true;
    }

    /**
     * Volley method that calls the network to fetch data.
     * Gets data from API. Passes the string to be parsed.
     */
    public void sendRequest() {

        //JSON_URL for Volley
        String JSON_URL = Config.jcatList + page;

        if (isSearched) {
        }

        //The first page fetches 23 categories
        if (page == 1) {
            // Runs only for page 1; String.replace swaps every "10" substring in the URL for "23".
            JSON_URL = JSON_URL.replace("10", "23");
        }

        StringRequest stringRequest = new StringRequest(JSON_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // databack runs before page++, so it still sees 1 on the first response
                        // and builds the grid; later responses are appended.
                        databack(response);
                        // Advances only on success; the error path leaves page unchanged.
                        page++;
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                        showdialog(); //Shows dialog box and retry option
                    }
                });
        //RequestQueue object for Volley library, one for the screen; the tag lets onDestroy cancel the request
        stringRequest.setTag(this);
        // Built once and reused; later pages and retries go through the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        //Adds the request to the request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Shows dialog that informs when data fails to load
     */
    private void showdialog() {
        // The progress bar stays visible while the dialog is up; Cancel or dismissing it hides it.
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);

        dlgAlert.setPositiveButton(R.string.failed_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                progressBar.setVisibility(View.VISIBLE);
                // Retries the same page, since the failed request did not advance page.
                sendRequest();
            }
        });

        dlgAlert.setNegativeButton(R.string.failed_negative_button_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                progressBar.setVisibility(View.GONE);
            }
        });

        // Dismissing the dialog by back or outside touch hides the progress bar, as Cancel does.
        dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                progressBar.setVisibility(View.GONE);
            }
        });
        // Lets back or an outside touch dismiss the dialog, which fires the cancel listener above.
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Shows notification when app is in foreground
     *
     * @param mBuilder             => the builder object for notification
     * @param icon                 => Which icon to show in the notification
     * @param title                => Title of the notification
     * @param message              => Notification message
     * @param resultPendingIntent: action performed on clicking notification
     * @param alarmSound           => Sound played with the notification
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        // Inbox style shows the message as a line in the expanded notification.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;

        notification = mBuilder
                .setSmallIcon(icon).setTicker(title).setWhen(0)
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

        // The fixed id makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(Config.NOTIFICATION_ID, notification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts with the "pushNotification" action are delivered, and only until
        // onPause unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }


    /*
     * Parses the response and adds the received categories to the list.
     */
    private void databack(String outString) {
        // ParseJSON turns the response into category objects and the total page count.
        ParseJSON pj = new ParseJSON(outString); //create parse class object
        templist = pj.jsonAPIcategory();
        totalpagecount = pj.getTotalpagecount();

        // Appends this page to the running list so click positions keep matching adapter
        // positions.
        for (int i = 0; i < templist.size(); i++) {
            categorylist.add(templist.get(i));
        }

        // page still holds the number of the page just received, because onResponse increments it
        // only after this call.
        if (page == 1) {
            setupRecyclerView(recyclerView);
        } else {
            addData();
        }
    }

    private void addData() {
        // Adds only the latest page's categories; earlier pages are already in the adapter.
        for (int i = 0; i < templist.size(); i++) {
            fastAdapter.add(new CategoryModel(templist.get(i).getTitle(), templist.get(i).getCount(),
                    templist.get(i).getId(), templist.get(i).getColor(), getApplicationContext()));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back and closes this screen; the event is still passed on
                // to super.
                super.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method decides on whether the app in running on tablet or phone
     *
     * @param context: Context. When called from activity, simply pass "this"
     * @return true if tablet, else return false
     */
    public boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // screenLayout masked with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so normal and
        // small screens give false.
        return (xlarge || large);
    }

    /**
     * This method adds data/"items" to the recycler view.
     *
     * @param recyclerView: the recycler view object to hook the adapter
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        //Tablets get four columns, phones three
        boolean isTab = isTablet(getApplicationContext());
        // Four columns on large or xlarge screens, three otherwise.
        if (isTab) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        }

        fastAdapter = new FastItemAdapter();
        // This direct binding is replaced further down by the footer-wrapped adapter.
        recyclerView.setAdapter(fastAdapter);
        for (int i = 0; i < templist.size(); i++) {
            fastAdapter.add(new CategoryModel(templist.get(i).getTitle(), templist.get(i).getCount(),
                    templist.get(i).getId(), templist.get(i).getColor(), getApplicationContext()));
        }

        // The first page is on screen, so the initial spinner is hidden.
        progressBar.setVisibility(View.GONE);

        fastAdapter.withSelectable(true);

        fastAdapter.withItemEvent(new ClickEventHook<CategoryModel>() {

            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {

                // Only category rows get the click hook; other holders, such as the footer's
                // ProgressItem, return null and receive no clicks from it.
                if (viewHolder instanceof CategoryModel.ViewHolder) {
                    return ((CategoryModel.ViewHolder) viewHolder).itemView;
                }

                return null;
            }

            //To implement onClick on recycler view we use Fast Adapter's ClickEventHook
            @Override
            public void onClick(View v, int position, FastAdapter<CategoryModel> fastAdapter, CategoryModel item) {
                Intent clickedcategory = new Intent(getApplicationContext(), CPListActivity.class);
                // position indexes categorylist, which holds the same categories in the same order
                // as the adapter.
                clickedcategory.putExtra("category", categorylist.get(position).getTitle());
                clickedcategory.putExtra("slug",categorylist.get(position).getSlug());
                // The count is passed as a String, built by concatenating with "".
                clickedcategory.putExtra("postcount",""+categorylist.get(position).getCount());
                clickedcategory.putExtra("color",categorylist.get(position).getColor());
                startActivity(clickedcategory);
            }
        });

        footerAdapter = new FooterAdapter();
        // Wrapping puts the footer's progress item after all categories; the returned adapter
        // becomes the one the RecyclerView uses.
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));


        // The listener works with the footer adapter and calls onLoadMore as scrolling nears the
        // end of the list.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(footerAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                //Shows a disabled progress item in the footer
                footerAdapter.clear();
                // Clearing first keeps at most one progress item in the footer.
                footerAdapter.add(new ProgressItem().withEnabled(false));

                //Loads the next page while pages remain; else removes the progress item and shows the all-loaded toast
                if (page <= totalpagecount) {
                    // For example, with 3 pages in total, page is 2 and then 3 here and both load;
                    // once page reaches 4 the else branch runs.
                    sendRequest();
                } else {
                    // Removes the progress item, because no further response will arrive to follow
                    // it.
                    footerAdapter.clear();
                    Toast.makeText(getApplicationContext(), R.string.all_categories_loaded_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
