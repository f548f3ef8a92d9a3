/*
 * Fills the header (title, date, author, image) and then the body of one post, taking them from
 * the starting intent or from the site's single-post JSON fetched with Volley. onCreate picks the
 * source: a notification gives only the id, a list gives the header, and a saved post gives the
 * content too, so only then is no request sent. showContent rewrites each img of the content to
 * call the Android bridge with its index and renders the result in the WebView. A failed or
 * unreadable response brings up a retry dialog.
 */
package com.qualavo.wordroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.qualavo.wordroid.models.Post;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one post: from a list (its id, image, title, date and author), from the saved posts
 * ("isOffline", with the saved content) or from a notification ("fromid" with an int "id").
 * Tapping an image of the content opens the image slider.
 */
public class PDActivity extends AppCompatActivity {

    /**
     * Kept for the save and comments menu items; showPost and the content source fill them, so
     * they stay null until the post is known.
     */
    private String postId, title, img, date, content;
    private int commentCount;
    private ImageView imageView;
    private TextView titleView, dateView, authorView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created on the first request and reused by retries; onDestroy cancels what is tagged with
     * this activity and stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd);

        Toolbar toolbar = (Toolbar) findViewById(R.id.pd_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.pd_img);
        titleView = (TextView) findViewById(R.id.pd_title);
        dateView = (TextView) findViewById(R.id.pd_date);
        authorView = (TextView) findViewById(R.id.pd_author);
        webView = (WebView) findViewById(R.id.pd_webview);
        progressBar = (ProgressBar) findViewById(R.id.pd_progressBar);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromid", false)) {
            // A notification without an id gives -1, so postId is "-1" and the request still goes
            // out with it.
            postId = String.valueOf(intent.getIntExtra("id", -1));
        } else {
            postId = intent.getStringExtra("ID");
            showPost(intent.getStringExtra("title"), intent.getStringExtra("img"),
                    intent.getStringExtra("date"), intent.getStringExtra("author"));
        }

        // With isOffline the saved content is shown at once and no request is sent; otherwise
        // sendRequest fills the header and the body.
        if (intent.getBooleanExtra("isOffline", false)) {
            content = intent.getStringExtra("content");
            commentCount = intent.getIntExtra("ccount", 0);
            showContent();
        } else {
            sendRequest();
        }
    }

    private void showPost(String title, String img, String date, String author) {
        this.title = title;
        this.img = img;
        this.date = date;
        titleView.setText(title);
        dateView.setText(date);
        authorView.setText(author);
        Glide.with(this).load(img).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
    }

    /**
     * Shows the content as HTML; each image calls the page's Android bridge with its index.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        // Jsoup builds a whole document, so the HTML loaded below has html, head and body around
        // the content even when the post is a fragment.
        Document document = Jsoup.parse(content);
        List<String> images = new ArrayList<>();
        for (Element image : document.select("img")) {
            // The index is read before the src is added, so the first image gets 0, the second 1
            // and so on, matching each src's place in the list WebAppInterface receives.
            image.attr("onclick", "Android.showToast('" + images.size() + "', " + images.size() + ")");
            images.add(image.attr("src"));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this, images), "Android");
        webView.loadDataWithBaseURL("https://" + Config.SITE_URL + "/", document.html(), "text/html", "UTF-8", null);
    }

    public void sendRequest() {
        // For a post with ID 124 this asks for Config.jsinglePost followed by ?id=124.
        String JSON_URL = Config.jsinglePost + "?id=" + postId;
        StringRequest stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject post = new JSONObject(response).getJSONObject("post");
                            // Jsoup turns the title's HTML into plain text. A missing title or
                            // author throws into the catch and the dialog, while a missing
                            // thumbnail or date becomes "".
                            showPost(Jsoup.parse(post.getString("title")).text(), post.optString("thumbnail"),
                                    post.optString("date"), post.getJSONObject("author").optString("name"));
                            content = post.getString("content");
                            commentCount = post.optInt("comment_count");
                            showContent();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showdialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                        showdialog();
                    }
                });
        // The tag lets onDestroy cancel this request along with any other from this activity.
        stringRequest.setTag(this);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    private void showdialog() {
        // The bar shows while the dialog is up; cancelling or the negative button hides it, and
        // the positive button sends the same request again.
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.failed_to_load_content_msg_body);
        dlgAlert.setTitle(R.string.failed_to_load_content_msg_title);
        dlgAlert.setPositiveButton(R.string.failed_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRequest();
            }
        });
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
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestQueue is still null for a saved post, since no request was sent.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.action_comments:
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("numComments", commentCount);
                startActivity(intent);
                return true;
            case R.id.action_save:
                // Saves the fields as they stand when tapped, and each tap inserts another row.
                new DatabaseHandler(this).addPost(new Post(postId, title, img, date, content, commentCount));
                Toast.makeText(this, R.string.post_saved_msg, Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
