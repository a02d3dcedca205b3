/*
 * Lists the videos marked as favourite, taken from the static Videos list that FVideoDataActivity
 * fills, in a ListView backed by SeeMoreAdapter. Each onResume removes duplicates from that list,
 * rebuilds the adapter and switches between the list and an empty-state layout. The adapter can
 * call back through notifyFavAdapter, which redoes that switch from the adapter's current count.
 * The three menu items read from the premium menu are kept hidden, and both the up arrow and the
 * empty-state link close the screen.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.adapters.SeeMoreAdapter;
import com.norrivio.amazingvideoshub.interfaces.FavAdaptersListner;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;

public class FavoritesActivityNew extends AppCompatActivity implements FavAdaptersListner {
    private ListView gridVideos;
    private final String tag = "FavoritesActivityNew";
    RelativeLayout rLayoutAd;
    ActionBar actionBar;
    private RelativeLayout gridlayout;
    private RelativeLayout infoLayout;
    private TextView backtovideo;
    private Menu mMenu;
    private SeeMoreAdapter videosAdapter;
    /**
     * Assigned by FVideoDataActivity; if it is null, loadAllVideos stops at its first check and
     * the caught exception is only printed.
     */
    public static ArrayList<Video> Videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.favoritesactivitynewlayout);

            // rLayoutAd must be found before initViews runs, because initViews hides it.
            rLayoutAd = findViewById(R.id.relative_layout_ad);

            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        try {
            // mMenu stays null until onCreateOptionsMenu has run; when the menu already exists,
            // its first three items are hidden again here.
            if (mMenu != null) {
                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(false);
                mMenu.getItem(2).setVisible(false);

            }
            // Reloading on every resume rebuilds the adapter, so changes made to the shared list
            // elsewhere show when the user returns.
            loadAllVideos();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

    }

    private void initViews() {
        try {
            actionBar = getSupportActionBar();
            actionBar.setElevation(0);
            // The title text is wrapped in an HTML font tag to colour it white.
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.favoritetitle) + "</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            gridlayout = findViewById(R.id.relative_layoutgrid);
            infoLayout = findViewById(R.id.relativelayout_emptyinfo);
            backtovideo = findViewById(R.id.empty_backtovideo);
            gridVideos = findViewById(R.id.list_video_table);
            rLayoutAd.setVisibility(View.GONE);
            backtovideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * this method is used to check the videos is available or not if videos available it load to list and hide nooutputlayout
     * otherwise it shows nooutputlayout
     */
    private void loadAllVideos() {
        try {

            // Duplicates are removed with contains, which uses Video.equals, and first occurrences
            // keep their order; for example [A, B, A] becomes [A, B].
            if (Videos.size() > 0) {
                ArrayList<Video> allVids = Videos;
                Videos = new ArrayList<>();
                for (int b = 0; b < allVids.size(); b++) {
                    Video v = allVids.get(b);
                    if (!Videos.contains(v)) {
                        Videos.add(v);
                    }
                }
                gridlayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                fillVideosList();

            } else {
                // For an empty list the empty-state view is shown, and the adapter is still set so
                // the list holds no old rows.
                gridlayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                fillVideosList();

            }
            if (!Utility.isUserPremium(this)) {
                invalidateOptionsMenu();
            } else {
                invalidateOptionsMenu();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method is used to  Populate the grid with videos
     */
    public void fillVideosList() {
        try {
            // A new adapter is created on every call over the current Videos list.
            videosAdapter = new SeeMoreAdapter(Videos, this, this, this);
            gridVideos.setAdapter(videosAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.premium, menu);
            mMenu = menu;
            // Items 0 to 2 of the premium menu are hidden; with fewer items, getItem throws and
            // the exception is only printed.
            mMenu.getItem(0).setVisible(false);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item opens SettingsActivity, and the home arrow closes the screen like the
        // empty-state link.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notifyFavAdapter() {
        try {
            // The adapter's count is used rather than Videos, so the switch reflects what the list
            // currently shows; if fillVideosList has not run yet, the null adapter throws and the
            // exception is printed.
            if (videosAdapter.getCount() > 0) {
                gridlayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else {
                gridlayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
