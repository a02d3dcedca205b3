/*
 * Exercises the actions on the main screen's all-videos grid: playing a tile, the player's web
 * view and full-screen switch, favourites, ratings, sharing, and the gates for non-premium,
 * signed-out and inactive users. The helpers ask the grid's adapter for a new tile view each time
 * and click its buttons, so every click acts on the adapter's current data. Results are checked in
 * three places: the started intents, the TinyDB lists ALLFAV and ALLRAT, and the catalog the
 * BackendServer now returns for the user's phone number. Tests that need premium actions call
 * signInPremium before openMain, so the catalog request already carries that phone number.
 */
package com.norrivio.amazingvideoshub;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.FavoritesActivityNew;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PlayVideoActivity;
import com.norrivio.amazingvideoshub.uifiles.PremiumActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoActionsTest extends AppTestBase {

    /**
     * Set in each test through openMain; every helper below reads its grid.
     */
    private MainActivityNew main;

    private GridView grid() {
        return main.findViewById(R.id.grid_all);
    }

    /**
     * Passes no convertView, so the adapter builds a new tile bound to whatever video is at that
     * position now.
     */
    private View tile(int i) {
        return grid().getAdapter().getView(i, null, grid());
    }

    private Video video(int i) {
        return (Video) grid().getAdapter().getItem(i);
    }

    /**
     * The loop has no bound, so it is meant only for ids the catalog is known to hold, such as 9
     * and 11.
     */
    private int at(String id) {
        for (int i = 0; ; i++) if (video(i).getId().equals(id)) return i;
    }

    /**
     * The idle after the click lets any request the button starts deliver its result before the
     * test checks it.
     */
    private void click(int tile, int view) {
        tile(tile).findViewById(view).performClick();
        idle();
    }

    /**
     * Opens the rating dialog from the tile's rate text; that dialog stays the latest one, so
     * callers find its OK button the same way.
     */
    private RatingBar rateBar(int tile) {
        click(tile, R.id.text_rate);
        return ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1);
    }

    private ArrayList<String> stored(String key) {
        return new TinyDB(app).getListString(key);
    }

    /**
     * Clicks the whole tile, checks that the player intent carries the tile's content URL, then
     * starts the player with that same intent.
     */
    private PlayVideoActivity play(int i) {
        tile(i).performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video(i).getContent(), intent.getStringExtra("CONTENT_URL"));
        return start(PlayVideoActivity.class, intent);
    }

    @Test
    public void tileClickCountsThePlayAndLoadsTheVideo() throws Exception {
        String phone = signInPremium();
        main = openMain();
        String id = video(0).getId();
        // The count is read before the click, so the check is relative: n plays on the server
        // before must be n+1 after.
        int plays = videoOnServer(phone, id).getInt("PlayCount");

        PlayVideoActivity player = play(0);
        assertEquals(plays + 1, videoOnServer(phone, id).getInt("PlayCount"));
        assertEquals(video(0).getContent(), shadowOf((WebView) player.findViewById(R.id.webview_game)).getLastLoadedUrl());
    }

    @Test
    public void leavingThePlayerPausesTheVideo() {
        main = openMain();
        tile(0).performClick();
        idle();
        // Built through a controller that the test keeps, instead of start(), so the test can call
        // pause() on it later.
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, nextStarted()).setup();
        WebView page = player.get().findViewById(R.id.webview_game);
        assertFalse(shadowOf(page).wasOnPauseCalled());
        player.pause();
        assertTrue("the player's web view is paused", shadowOf(page).wasOnPauseCalled());
    }

    @Test
    public void fullScreenSwapsTheLayoutsAndOrientation() {
        signInPremium();
        main = openMain();
        PlayVideoActivity player = play(0);
        WebChromeClient chrome = shadowOf((WebView) player.findViewById(R.id.webview_game)).getWebChromeClient();
        View page = player.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = player.findViewById(R.id.videoLayout);
        View video = new View(player);
        // An array, so the lambda can record that the callback ran.
        boolean[] hidden = {false};

        // Showing a custom view hides the normal page, places the video view in videoLayout and
        // turns the screen to landscape.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertNotEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertSame(videoLayout, video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, player.getRequestedOrientation());

        // Hiding undoes each of these steps and also calls the callback that was passed to
        // onShowCustomView.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertNotEquals(View.VISIBLE, videoLayout.getVisibility());
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }

    @Test
    public void premiumUserAddsThenRemovesAFavourite() throws Exception {
        String phone = signInPremium();
        main = openMain();
        Video video = video(0);

        // The first click adds the favourite in three places: the id in ALLFAV, the Video in
        // FavoritesActivityNew's static list, and IsFavorite "True" on the server. The second
        // click, on a newly built tile, removes it from all three.
        click(0, R.id.buttonfavoritenew);
        assertTrue(stored("ALLFAV").contains(video.getId()));
        assertTrue(FavoritesActivityNew.Videos.contains(video));
        assertEquals("True", videoOnServer(phone, video.getId()).getString("IsFavorite"));

        click(0, R.id.buttonfavoritenew);
        assertFalse(stored("ALLFAV").contains(video.getId()));
        assertFalse(FavoritesActivityNew.Videos.contains(video));
        assertEquals("False", videoOnServer(phone, video.getId()).getString("IsFavorite"));
    }

    @Test
    public void ratingIsSentAndStored() throws Exception {
        String phone = signInPremium();
        main = openMain();
        // The server's average before rating; the rating sent below must raise it.
        float average = (float) videoOnServer(phone, "9").getDouble("AvRate");

        rateBar(at("9")).setRating(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        // Ratings are stored as id:rating text, so a 4 on video 9 becomes "9:4.0", and the server
        // keeps "4.0" as OwnRate.
        assertEquals(List.of("9:4.0"), stored("ALLRAT"));
        assertEquals("4.0", videoOnServer(phone, "9").getString("OwnRate"));
        assertTrue(videoOnServer(phone, "9").getDouble("AvRate") > average);
    }

    @Test
    public void ratingDialogPrefillsTheLastRatingAndRefusesZero() throws Exception {
        String phone = signInPremium();
        // A rating made by another client before the catalog loads is what the dialog shows for
        // video 11.
        api("RateContent?idcontent=11&rate=2&phonenumber=" + phone);
        main = openMain();
        assertEquals(2f, rateBar(at("11")).getRating(), 0f);
        ArrayList<String> ratings = new ArrayList<>(List.of("9:2.0", "9:3.0"));
        new TinyDB(app).putListString("ALLRAT", ratings);

        // With two stored entries for video 9, the dialog shows 3, the later of the two.
        RatingBar bar = rateBar(at("9"));
        assertEquals(3f, bar.getRating(), 0f);
        // A zero rating is refused: the dialog stays open with a toast, ALLRAT keeps both entries,
        // and the server's OwnRate for video 9 stays "0".
        bar.setRating(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a rating", ShadowToast.getTextOfLatestToast());
        assertEquals(ratings, stored("ALLRAT"));
        assertEquals("0", videoOnServer(phone, "9").getString("OwnRate"));
    }

    @Test
    public void shareOffersTheContentUrlInAChooser() {
        signInPremium();
        main = openMain();
        // Sharing wraps a plain-text ACTION_SEND that holds the content URL in a chooser.
        click(0, R.id.buttonsharenew);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(video(0).getContent(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks the given button on the first tile, expects the premium prompt and accepts it, then
     * returns the class name of the screen that opens.
     */
    private String upgrade(int view) {
        click(0, view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.premium_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void nonPremiumActionsOfferTheUpgrade() {
        main = openMain();
        // Without signInPremium, each of the three actions shows the same prompt, which leads to
        // PremiumActivity; a deep-link user is sent to the web flow instead.
        for (int view : new int[]{R.id.buttonfavoritenew, R.id.buttonsharenew, R.id.text_rate}) {
            assertEquals(PremiumActivity.class.getName(), upgrade(view));
        }
        Utility.setDeeplinkUser(app, true);
        assertEquals(FVideoDataActivity.class.getName(), upgrade(R.id.buttonfavoritenew));
    }

    @Test
    public void favouriteSendsSignedOutUserToSignInAndInactiveUserToRecharge() {
        signInPremium();
        main = openMain();
        // Signed out after the screen has opened, the favourite click sends the user to sign-in.
        Utility.setUserSignedOut(app, true);
        click(0, R.id.buttonfavoritenew);
        Intent signIn = nextStarted();
        assertSignInRedirect(signIn);

        Utility.setUserSignedOut(app, false);
        // isActiveUser is a static flag that setUpApp resets to true; set to false, the favourite
        // shows the lookup-failure alert, starts nothing and leaves ALLFAV empty.
        Utility.isActiveUser = false;
        click(0, R.id.buttonfavoritenew);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog);
        assertEquals(app.getString(R.string.lookup_fail_msg_new), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(nextStarted());
        assertTrue(stored("ALLFAV").isEmpty());
    }

    @Test
    public void refusedFavouriteAndOfflinePlayChangeNothing() throws Exception {
        signInPremium();
        main = openMain();
        // The tile is built while the server is up and clicked after serverDown, so it is the
        // favourite request itself that fails: a toast shows and ALLFAV stays unchanged.
        View tile = tile(0);
        serverDown();
        tile.findViewById(R.id.buttonfavoritenew).performClick();
        idle();
        assertEquals(app.getString(R.string.something_went_wrong_please_try_later), ShadowToast.getTextOfLatestToast());
        assertTrue(stored("ALLFAV").isEmpty());

        // Offline, a tile click shows the no-internet toast and opens no player.
        offline();
        tile.performClick();
        idle();
        assertEquals(app.getString(R.string.No_Internet_Connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
