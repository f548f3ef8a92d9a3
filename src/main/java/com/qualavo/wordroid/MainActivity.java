/*
 * Sets up the toolbar and the search view, and hands each submitted query to SearchActivity as the
 * extra term. The search view is bound to the toolbar's search item only in onCreateOptionsMenu,
 * which needs searchView already found in onCreate. Unless Config.disableIntroScreen is set, the
 * intro screen is started on top of this one each time onCreate runs.
 */
package com.qualavo.wordroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * The launcher: a search box and the entries to the latest posts, the categories and the saved
 * posts.
 */
public class MainActivity extends AppCompatActivity {

    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        searchView = (MaterialSearchView) findViewById(R.id.main_search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("term", query);
                startActivity(intent);
                // Returning false tells the search view the submit was not consumed, so its own
                // submit handling still runs after SearchActivity is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Because this is in onCreate, a recreated activity, for example after a rotation, starts
        // the intro screen again.
        if (!Config.disableIntroScreen) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchView.setMenuItem(menu.findItem(R.id.action_search));
        return true;
    }

    /**
     * Opens the screen of the tapped entry.
     */
    public void open(View view) {
        // A view with any other id matches no case and nothing opens; the View parameter is the
        // form a layout's onClick handler takes.
        switch (view.getId()) {
            case R.id.main_latest:
                startActivity(new Intent(this, LPActivity.class));
                break;
            case R.id.main_categories:
                startActivity(new Intent(this, CPActivity.class));
                break;
            case R.id.main_saved:
                startActivity(new Intent(this, OfflineActivity.class));
                break;
        }
    }
}
