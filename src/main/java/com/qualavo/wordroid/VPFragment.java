/*
 * Shows one pager tab's list of posts. Pages are fetched as JSON with Volley and shown through a
 * FastAdapter wrapped in a footer adapter. The first page is requested when the tab first becomes
 * visible, from setUserVisibleHint or from onCreateView if the hint came first. databack parses
 * each response, builds the list on page 1 and appends rows after that. Scrolling near the end
 * shows a progress footer and asks for the next page until page passes the total page count.
 * Failures open a dialog whose retry sends the same request again.
 */
package com.qualavo.wordroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualavo.wordroid.models.AllData;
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

public class VPFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Created in setupRecyclerView, so a non-null value means the first page has arrived;
     * onCreateView relies on this to rebuild rows from retained data.
     */
    private FastItemAdapter fastAdapter;
    private RequestQueue requestQueue;
    private View rootView;
    private String category;
    private Context context;
    private FooterAdapter<ProgressItem> footerAdapter;

    /**
     * Number of the next page to request; it starts at 1 and is incremented only after a
     * successful response.
     */
    private int page = 1;
    /**
     * Cleared when the "category" argument is "Latest", which selects the latest-posts URL instead
     * of the category URL; nothing sets it back to true.
     */
    private boolean isCategoryToLoad = true;
    /**
     * tempdatas holds the latest page, or every page while rebuilt views are filled; allDatas
     * accumulates every page and is indexed by adapter position in the click handlers.
     */
    private List<AllData> tempdatas = new ArrayList<>(), allDatas = new ArrayList<>();
    /**
     * Total page count from the last parsed response, compared with page in onLoadMore; it is zero
     * until the first response arrives.
     */
    private double totalpagecount;
    /**
     * isVisibleToUser mirrors the pager hint; isLoaded makes sure the first request is sent once,
     * by whichever of onCreateView or setUserVisibleHint sees the fragment visible first.
     */
    private boolean isVisibleToUser, isLoaded = false;


    public String catToLoad = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes, so page, allDatas and the request queue
        // survive rotation while only the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lp_vp_layout, container, false);

        progressBar = view.findViewById(R.id.main_progressBar);
        recyclerView = view.findViewById(R.id.list_recycler);

        // Covers a visible hint that arrived before the fragment was added; setUserVisibleHint
        // skipped the request then, so it is sent here.
        if(isVisibleToUser && !isLoaded){
            sendRequest();
            isLoaded = true;
        } else if (fastAdapter != null) {
            // Views rebuilt after rotation or a tab revisit show the retained rows again.
            tempdatas = allDatas;
            setupRecyclerView(recyclerView);
        }


        rootView = view.findViewById(R.id.lp_vp_layout);



        return view;
    }






    /**
     * Builds the URL for the current page and queues a GET. For example, with page 3 and category
     * "Sports" the URL is Config.jCategoryPosts + "3&slug=Sports"; for "Latest" it is
     * Config.jlatest + "3".
     */
    public void sendRequest() {

        String JSON_URL = Config.jlatest + page;

        try {
            // The category is read again from the arguments on each call; with no arguments,
            // category keeps its earlier value.
            if(getArguments()!=null) {
                category = getArguments().getString("category");
                if(category.equals("Latest")){
                    isCategoryToLoad=false;
                }
            }
            // Percent-encodes the category for the slug query parameter; for example, a space
            // becomes "+".
            category = URLEncoder.encode(category, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        if (isCategoryToLoad) {
            JSON_URL = Config.jCategoryPosts + page + "&slug=" + category;
        }



        Log.e("JSON_URL", JSON_URL);



        StringRequest stringRequest = new StringRequest(JSON_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // databack must run before page++ because it checks page == 1 to choose
                        // between building the list and appending to it.
                        databack(response);
                        page++;

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());

                        // The error path leaves page unchanged, so a retry from the dialog asks
                        // for the same page again.
                        showdialog();

                    }
                });

        // One queue serves the fragment; the tag lets onDestroy cancel the request.
        stringRequest.setTag(this);
        // The queue is created on the first request using the fragment's context and is then
        // reused for later pages and retries.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        requestQueue.add(stringRequest);


    }

    /**
     * Treats screen size LARGE and XLARGE as a tablet.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }



    /**
     * Offers a retry or dismissal after a failed load. The progress bar stays visible while the
     * dialog is open and through a retry; the negative button or a cancel hides it.
     */
    private void showdialog() {

        progressBar.setVisibility(View.VISIBLE);

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);
        dlgAlert.setPositiveButton(R.string.failed_positive_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progressBar.setVisibility(View.VISIBLE);

                        sendRequest();
                    }
                });
        dlgAlert.setNegativeButton(R.string.failed_negative_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progressBar.setVisibility(View.GONE);
                    }
                });
        dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

                progressBar.setVisibility(View.GONE);
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();

    }

    /**
     * Cancels requests tagged with this fragment before stopping the queue, so their listeners no
     * longer run after the fragment is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    /**
     * Parses one page, records the total page count and appends the posts to allDatas in the order
     * they arrive. Page 1 creates the adapter and its listeners from tempdatas; later pages only
     * add rows.
     */
    private void databack(String bdata) {

        ParseJSON pj = new ParseJSON(bdata);
        tempdatas = pj.jsonAPIHome();
        totalpagecount = pj.getTotalpagecount();
        for (int i = 0; i < tempdatas.size(); i++) {
            allDatas.add(tempdatas.get(i));
        }

        if (page == 1) {
            setupRecyclerView(recyclerView);
        } else {
            addData();
        }
    }

    /**
     * Appends one Item4 per post of the latest page to the existing adapter, in the same order
     * they were appended to allDatas.
     */
    private void addData() {
        for (int i = 0; i < tempdatas.size(); i++) {
            fastAdapter.add(new Item4(tempdatas.get(i).getTitle(), tempdatas.get(i).getCategory_name()
                    , tempdatas.get(i).getAuthor(), tempdatas.get(i).getImg(), getContext()));
        }

    }
    /**
     * Visibility callback from the pager. The first time the fragment becomes visible while added,
     * it sends the request for its first page; later visits keep the list as it is.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // isAdded guards against calls made before the fragment is attached, when getContext
        // returns null and the queue could not be created.
        if (isVisibleToUser && isAdded() && !isLoaded) {
            sendRequest();
            isLoaded = true;
        }
    }

    /**
     * Sets the layout manager, a new adapter filled from tempdatas, the click hooks and the
     * endless-scroll footer. It runs for the first page and again on every view rebuild, replacing
     * the previous adapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        //set the adapter

        boolean isTab = isTablet(getContext());
        // Tablets get a two-column grid; other screens get a single column.
        if (isTab) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        fastAdapter = new FastItemAdapter();
        recyclerView.setAdapter(fastAdapter);


        for(int i=0;i<tempdatas.size();i++){

            fastAdapter.add(new Item2(tempdatas.get(i).getTitle(), tempdatas.get(i).getCategory_name()
                    , tempdatas.get(i).getAuthor() + tempdatas.get(i).getId(), tempdatas.get(i).getImg(), getContext()));
        }

        progressBar.setVisibility(View.GONE);

        fastAdapter.withSelectable(true);

        // Each hook binds only to its own view holder type and opens PDActivity for the post at
        // the clicked position, passing its id, image, title, date, author and the image's
        // transition name.
        fastAdapter.withItemEvent(new ClickEventHook<Item4>() {
            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof Item4.ViewHolder) {
                    return ((Item4.ViewHolder) viewHolder).itemView;
                }
                return null;
            }

            @Override
            public void onClick(View v, int position, FastAdapter<Item4> fastAdapter, Item4 item) {


                Intent intent = new Intent(getContext(), PDActivity.class);

                // position comes from the adapter; because rows are added in the same order as
                // allDatas grows, the same index picks the clicked post.
                intent.putExtra("ID", allDatas.get(position).getId());
                intent.putExtra("img", allDatas.get(position).getImg());
                intent.putExtra("title",allDatas.get(position).getTitle());
                intent.putExtra("date",allDatas.get(position).getDatetime());
                intent.putExtra("author",allDatas.get(position).getAuthor());
                intent.putExtra("transitionName", ViewCompat.getTransitionName(v.findViewById(R.id.item4_img)));

                // The row image is the shared element, paired with its transition name so it can
                // animate into the next screen.
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        v.findViewById(R.id.item4_img),
                        ViewCompat.getTransitionName(v.findViewById(R.id.item4_img)));
                int currentapiVersion = Build.VERSION.SDK_INT;
                // Scene transitions are used only above API 15; older versions start the activity
                // without options.
                if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { //Jelly Bean

                    startActivity(intent, optionsCompat.toBundle());
                } else {
                    startActivity(intent);
                }

            }

        });


        // Same handling for Item2 rows, with item2_img as the shared element.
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


                Intent intent = new Intent(getContext(), PDActivity.class);

                intent.putExtra("ID", allDatas.get(position).getId());
                intent.putExtra("img",allDatas.get(position).getImg());
                intent.putExtra("title", allDatas.get(position).getTitle());
                intent.putExtra("date", allDatas.get(position).getDatetime());
                intent.putExtra("author", allDatas.get(position).getAuthor());
                intent.putExtra("transitionName", ViewCompat.getTransitionName(v.findViewById(R.id.item2_img)));

                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        v.findViewById(R.id.item2_img),
                        ViewCompat.getTransitionName(v.findViewById(R.id.item2_img)));
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { //Jelly Bean

                    startActivity(intent, optionsCompat.toBundle());
                } else {
                    startActivity(intent);
                }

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
            public void onClick(View v, int position, FastAdapter<Item3> fastAdapter, Item3 item) {


                Intent intent = new Intent(getContext(), PDActivity.class);
                intent.putExtra("ID", allDatas.get(position).getId());
                intent.putExtra("img",allDatas.get(position).getImg());
                intent.putExtra("title", allDatas.get(position).getTitle());
                intent.putExtra("date", allDatas.get(position).getDatetime());
                intent.putExtra("author", allDatas.get(position).getAuthor());
                intent.putExtra("transitionName", ViewCompat.getTransitionName(v.findViewById(R.id.item3_img)));

                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        v.findViewById(R.id.item3_img),
                        ViewCompat.getTransitionName(v.findViewById(R.id.item3_img)));
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { //Jelly Bean

                    startActivity(intent, optionsCompat.toBundle());
                } else {
                    startActivity(intent);
                }

            }

        });

        // Wrapping puts the footer after the rows so the progress item appears at the end of the
        // list; this wrapped adapter replaces the one set above.
        footerAdapter = new FooterAdapter();
        recyclerView.setAdapter(footerAdapter.wrap(fastAdapter));

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(footerAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                // Clearing first keeps no more than one progress item in the footer.
                footerAdapter.clear();
                footerAdapter.add(new ProgressItem().withEnabled(false));
                //load more manageable list

                if (page <= totalpagecount) {
                    sendRequest();
                } else {
                    Toast.makeText(getContext(), R.string.all_posts_loaded_msg, Toast.LENGTH_SHORT).show();
                    footerAdapter.clear();
                }
            }
        });
    }
}
