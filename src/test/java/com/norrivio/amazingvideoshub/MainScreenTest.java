/*
 * Exercises MainActivityNew against the catalog the base class's server serves: the tab titles,
 * the four grids of at most ten videos and their sort orders, tab switching, the back-twice exit
 * and the see-all screen. Several tests empty or null MainActivityNew.lc_AllVideos and then expect
 * it to hold four entries again, which shows that a reload ran. The upgrade tests keep two
 * activity controllers alive and pause then resume them, so the checks that run when a screen
 * resumes see the new premium flag.
 */
package com.norrivio.amazingvideoshub;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.SeeAllActivity;
import com.norrivio.amazingvideoshub.utils.Utility;
import com.norrivio.amazingvideoshub.utils.VideosDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Casts every adapter item to Video, so a grid whose adapter holds other types fails here.
     */
    private static List<Video> videos(GridView grid) {
        List<Video> videos = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            videos.add((Video) grid.getAdapter().getItem(i));
        }
        return videos;
    }

    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        videos(grid).forEach(video -> ids.add(video.getId()));
        return ids;
    }

    /** The row's values in the order shown, and that order is descending as the app compares. */
    private static void assertDescending(List<String> values) {
        // Values are compared as strings, from the second entry on against the one before. For
        // example "10" may follow "9", because "10".compareToIgnoreCase("9") is negative.
        for (int i = 1; i < values.size(); i++) {
            // The failure message is the whole list, so the out-of-order pair can be seen.
            assertTrue(values + "", values.get(i).compareToIgnoreCase(values.get(i - 1)) <= 0);
        }
    }

    @Test
    public void showsATabPerCategoryAndFourRowsOfAtMostTen() {
        MainActivityNew main = openMain();

        ActionBar actionBar = main.getSupportActionBar();
        assertEquals("Amazing Videos Hub", actionBar.getTitle().toString());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            tabs.add(((TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.text_tab)).getText().toString());
        }
        assertEquals(List.of("HOME", "COMEDY", "ANIMALS", "SPORTS", "MUSIC"), tabs);

        List<String> rates = new ArrayList<>();
        videos(main.findViewById(R.id.grid)).forEach(video -> rates.add(video.getavRate()));
        // The top-rated row is capped at ten.
        assertEquals(10, rates.size());
        assertDescending(rates);
        // The newest row must list the ten highest ids, from highest to lowest.
        assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), ids(main.findViewById(R.id.grid_new)));
        assertEquals(10, ids(main.findViewById(R.id.grid_all)).size());
        List<Integer> plays = new ArrayList<>();
        // Play counts are parsed to integers, so they are ordered by number, unlike the rates
        // above.
        videos(main.findViewById(R.id.grid_tp)).forEach(video -> plays.add(Integer.valueOf(video.getPlayCount())));
        List<Integer> mostPlayedFirst = new ArrayList<>(plays);
        mostPlayedFirst.sort(Collections.reverseOrder());
        assertEquals(mostPlayedFirst, plays);
        assertEquals(main.getString(R.string.topRatedTitle), ((TextView) main.findViewById(R.id.text_tr)).getText().toString());
    }

    @Test
    public void aTabClickRefillsTheRowsWithThatCategory() {
        MainActivityNew main = openMain();

        // Tab 2 is the ANIMALS tab in the title list above; selecting it must refill the rows with
        // category "2" only.
        main.getSupportActionBar().getTabAt(2).select();
        idle();

        // The all row for this category holds just four videos, in rising id order.
        assertEquals(List.of("2", "4", "5", "6"), ids(main.findViewById(R.id.grid_all)));
        videos(main.findViewById(R.id.grid)).forEach(video -> assertEquals("2", video.getCategory_id()));
    }

    /** A main screen restored without its catalog (a new process) reloads it and starts again. */
    @Test
    public void withoutItsCatalogMainReloadsItAndRestarts() {
        // A null catalog is what a main screen restored in a new process finds.
        MainActivityNew.lc_AllVideos = null;
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        assertTrue(main.isFinishing());
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceQuits() {
        MainActivityNew main = openMain();

        // The first back press only shows the toast; the second one finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Press Back again to quit.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void seeAllShowsTheRowsWholeList() {
        MainActivityNew main = openMain();
        main.findViewById(R.id.text_see_all_tr).performClick();
        Intent intent = nextStarted();
        assertEquals(Global.SEEALL_TR, intent.getStringExtra("page"));

        SeeAllActivity seeAll = start(SeeAllActivity.class, intent);

        assertEquals("Top rated", seeAll.getSupportActionBar().getTitle().toString());
        List<String> all = ids(seeAll.findViewById(R.id.grid_see_all));
        // See-all must list all twelve top-rated videos, and its first ten must match the main row
        // in the same order.
        assertEquals(12, all.size());
        assertEquals(ids(main.findViewById(R.id.grid)), all.subList(0, 10));
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(seeAll).clickMenuItem(android.R.id.home));
        assertTrue(seeAll.isFinishing());
    }

    /** VideosDB's Global.Seeall mode: an upgrade made from see-all reloads, and main restarts. */
    @Test
    public void upgradingFromSeeAllReloadsTheCatalogAndRestartsMain() {
        // openMain loads the catalog through the splash screen; the second main screen is held in
        // a controller so it can be paused and resumed later.
        openMain();
        ActivityController<MainActivityNew> main =
                Robolectric.buildActivity(MainActivityNew.class, new Intent(app, MainActivityNew.class)).setup();
        main.get().findViewById(R.id.text_see_all_all).performClick();
        ActivityController<SeeAllActivity> seeAll = Robolectric.buildActivity(SeeAllActivity.class, nextStarted()).setup();
        // An empty catalog lets the size check below show that the upgrade triggered a reload.
        MainActivityNew.lc_AllVideos = new ArrayList<>();

        Utility.savePremiumSDK(app, true);
        // Resuming see-all after premium is set is what starts the reload.
        seeAll.pause().resume();
        idle();
        assertTrue(seeAll.get().isFinishing());
        assertEquals(4, MainActivityNew.lc_AllVideos.size());

        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        // The upgradefromcategory preference must be cleared once main restarts.
        assertFalse(PreferenceData.getBooleanPref("upgradefromcategory", app));
    }

    @Test
    public void aFailedReloadFromSeeAllClosesMain() throws Exception {
        openMain();
        ActivityController<MainActivityNew> main =
                Robolectric.buildActivity(MainActivityNew.class, new Intent(app, MainActivityNew.class)).setup();
        main.get().findViewById(R.id.text_see_all_new).performClick();
        ActivityController<SeeAllActivity> seeAll = Robolectric.buildActivity(SeeAllActivity.class, nextStarted()).setup();

        // The server is down before the upgrade, so the reload fails; see-all still closes, and
        // main then closes without starting itself again.
        serverDown();
        Utility.savePremiumSDK(app, true);
        seeAll.pause().resume();
        idle();
        assertTrue(seeAll.get().isFinishing());

        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertNull(nextStarted());
    }

    /** VideosDB mode 4: the caller hears whether the reload worked. */
    @Test
    public void refreshingTheAppReopensOrClosesTheCaller() throws Exception {
        MainActivityNew main = openMain();
        MainActivityNew.lc_AllVideos = new ArrayList<>();

        // Calls mode 4 directly on the open main screen, which must finish and start a new main
        // screen once the reload succeeds.
        VideosDB.getVideos(Global.getContentUrl(main), main, 4);
        idle();
        assertTrue(main.isFinishing());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(4, MainActivityNew.lc_AllVideos.size());

        MainActivityNew next = openMain();
        // The server goes down only after the second main screen has loaded, so just the mode 4
        // reload fails and an alert is expected.
        serverDown();
        VideosDB.getVideos(Global.getContentUrl(next), next, 4);
        idle();
        assertEquals(app.getString(R.string.something_went_wrong_please_try_later), latestAlertMessage());
    }
}
