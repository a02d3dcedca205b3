/*
 * Drives the favourites screen as a signed-in premium user. open() creates an account on the
 * backend, marks each given id on the server with an AddUserActivity call, then opens the main
 * screen and follows its favourite menu item into FavoritesActivityNew. The tests then read the
 * single list row or the empty-state panel, and compare what the screen did with what the server's
 * catalog now reports through videoOnServer. The phone and favourites fields are only set by
 * open(), so every test calls it first.
 */
package com.norrivio.amazingvideoshub;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.uifiles.FavoritesActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PlayVideoActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTestBase {

    private String phone;
    private FavoritesActivityNew favourites;

    /** Opens the favourites screen from the main screen's menu for a new premium user with these favourites. */
    private void open(String... ids) {
        // Every call makes a new phone number, so favourites marked in other tests cannot appear
        // here.
        phone = signInPremium();
        for (String id : ids) {
            // The ids are marked before the main screen opens, so the catalog the app loads
            // already carries them.
            api("AddUserActivity?itemid=" + id + "&type=3&phonenumber=" + phone);
        }
        // Clicking the menu item only records the started intent; start() then builds the
        // favourites activity from it.
        shadowOf(openMain()).clickMenuItem(R.id.action_favourite);
        favourites = start(FavoritesActivityNew.class, nextStarted());
    }

    private View row() {
        ListView list = favourites.findViewById(R.id.list_video_table);
        // Exactly one row is required, so row() only suits tests that open a single favourite.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row; clicks on it still run the
        // listeners the adapter attached.
        return list.getAdapter().getView(0, null, list);
    }

    private int emptyState() {
        return favourites.findViewById(R.id.relativelayout_emptyinfo).getVisibility();
    }

    @Test
    public void listsTheFavouriteAndPlaysIt() throws Exception {
        open("5");
        View row = row();
        assertEquals("Dog Learns to Skateboard", ((TextView) row.findViewById(R.id.text_video_title)).getText().toString());
        assertEquals(View.GONE, emptyState());
        Menu menu = shadowOf(favourites).getOptionsMenu();
        // The first three items of the options menu must all be hidden on this screen.
        for (int i = 0; i < 3; i++) {
            assertFalse(menu.getItem(i).isVisible());
        }

        row.performClick();
        idle();
        Intent play = nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent must carry the same Content value the server gives this phone for video
        // 5.
        assertEquals(videoOnServer(phone, "5").getString("Content"), play.getStringExtra("CONTENT_URL"));
    }

    @Test
    public void removingTheLastFavouriteShowsTheEmptyState() throws Exception {
        open("5");
        row().findViewById(R.id.buttonFavoritenew).performClick();
        idle();
        assertEquals("False", videoOnServer(phone, "5").getString("IsFavorite"));
        assertEquals(View.VISIBLE, emptyState());
    }

    @Test
    public void removingAFavouriteMissingFromTheStaticListStillUnmarksIt() throws Exception {
        open("5");
        View row = row();
        // Emptying the static list before the click checks the remove path when the id is absent
        // from it. Both the server flag and the stored ALLFAV list must still drop the id.
        FavoritesActivityNew.Videos = new ArrayList<>();
        row.findViewById(R.id.buttonFavoritenew).performClick();
        idle();
        assertEquals("False", videoOnServer(phone, "5").getString("IsFavorite"));
        assertFalse("ALLFAV keeps 5", new TinyDB(app).getListString("ALLFAV").contains("5"));
    }

    @Test
    public void withoutFavouritesTheEmptyStateLeadsBack() {
        // With no ids, the list is empty and the empty-state panel must show; its back control
        // must finish the screen.
        open();
        assertEquals(View.VISIBLE, emptyState());
        favourites.findViewById(R.id.empty_backtovideo).performClick();
        assertTrue(favourites.isFinishing());
    }
}
