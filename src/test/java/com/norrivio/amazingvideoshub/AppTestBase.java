package com.norrivio.amazingvideoshub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.SignInUpActivity;
import com.norrivio.amazingvideoshub.uifiles.SplashScreenActivity;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in (one per test JVM sandbox, on a free port). AsyncTasks
 * run their background part at execute(); idle() then delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static BackendServer server;
    private static int lastPhone = 5700000;

    protected Application app;

    @Before
    public void setUpApp() throws IOException {
        if (server == null) {
            server = BackendServer.start(0, Paths.get("stubs/catalog.txt"));
        }
        System.setProperty("amazingvideos.server", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Utility.isActiveUser = true;
    }

    protected static BackendServer server() {
        return server;
    }

    /** Points the app at a port where no server listens. */
    protected static void serverDown() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("amazingvideos.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The sign-in screen as the app opens it for a signed-out premium user. */
    protected static void assertSignInRedirect(Intent signIn) {
        assertEquals(SignInUpActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(0, signIn.getIntExtra("tab_type", -1));
        assertTrue(signIn.getBooleanExtra("disableSignup", false));
        assertTrue(signIn.getBooleanExtra("isAlreadyUser", false));
    }

    protected static String newPhone() {
        return String.valueOf(++lastPhone);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the main screen as a returning user's start does, catalog loaded from the stand-in. */
    protected MainActivityNew openMain() {
        Utility.setSecondTime(app, true);
        start(SplashScreenActivity.class, null);
        return start(MainActivityNew.class, nextStarted());
    }

    /** A premium user (web flow), signed in with a new account on the stand-in. */
    protected String signInPremium() {
        String phone = newPhone();
        api("Login?type=signup&phonenumber=" + phone + "&password=pw1");
        Utility.savePremiumSDK(app, true);
        Utility.savePhoneNumber(app, phone);
        Utility.savePassword(app, "pw1");
        return phone;
    }

    /** Calls the stand-in's API directly, as another client would. */
    protected JSONObject api(String call) {
        return new JSONParser(app).getJSONFromUrl("https://api.example/amazingvideos/Apis/" + call, 1, null);
    }

    /** A video as the stand-in's catalog now gives it to that phone number. */
    protected JSONObject videoOnServer(String phone, String id) throws Exception {
        JSONArray categories = api("getContent?phonenumber=" + phone).getJSONArray("Content")
                .getJSONObject(0).getJSONArray("Videos");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray videos = categories.getJSONObject(i).optJSONArray("Content");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                if (videos.getJSONObject(j).getString("ID").equals(id)) {
                    return videos.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no video " + id);
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
