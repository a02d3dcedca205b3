/*
 * Loads the row's stored videos from TinyDB into a SeeAllAdapter shown in a grid. The adapter
 * calls notifythefouradapter when a favourite changes, and that redraws the grid. wasPremium
 * records the premium state at creation so onResume can notice a change made on another screen.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.GridView;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.adapters.SeeAllAdapter;
import com.norrivio.amazingvideoshub.interfaces.AdaptersListner;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.utils.Utility;
import com.norrivio.amazingvideoshub.utils.VideosDB;

/**
 * The whole list of one main screen row ("page" extra: its TinyDB key), titled by the "Title"
 * extra. Coming back after an upgrade reloads the catalog, which finishes this screen.
 */
public class SeeAllActivity extends AppCompatActivity implements AdaptersListner {

    private SeeAllAdapter adapter;
    /**
     * The premium state when the screen was created, used as the baseline for each resume.
     */
    private boolean wasPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getIntent().getStringExtra("Title") + "</font>"));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        wasPremium = Utility.isUserPremium(this);
        // A row key with nothing stored reads as an empty list, so the grid simply shows no items.
        adapter = new SeeAllAdapter(new TinyDB(this).getListObject(getIntent().getStringExtra("page"), Video.class),
                this, 1, this, this);
        GridView grid = findViewById(R.id.grid_see_all);
        grid.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comparison uses !=, so both gaining and losing premium start the Seeall reload.
        if (Utility.isUserPremium(this) != wasPremium) {
            VideosDB.getVideos(Global.getContentUrl(this), this, Global.Seeall);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notifythefouradapter(Context context) {
        // Redraws from the list the adapter already holds. TinyDB is not read again.
        adapter.notifyDataSetChanged();
    }
}
