/*
 * Stand-in for the Android host: the start command (README) runs this. It starts the backend
 * stand-in, points the app at it (system property amazingvideos.server), launches the manifest's
 * launcher activity under Robolectric as a user's tap would, starts each activity the app asks
 * for until the main screen is up, and prints what that screen shows.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0, Paths.get("stubs/catalog.txt"));
        System.setProperty("amazingvideos.server", server.baseUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        long deadline = System.currentTimeMillis() + 120_000;
        while (!(activity instanceof MainActivityNew)) {
            if (intent != null) {
                System.out.println("Starting " + intent.getComponent().getShortClassName());
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the main screen did not open");
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        printMainScreen((MainActivityNew) activity);
        server.stop();
    }

    private static void printMainScreen(MainActivityNew main) {
        ActionBar actionBar = main.getSupportActionBar();
        System.out.println("Action bar: " + actionBar.getTitle());
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            TextView tab = actionBar.getTabAt(i).getCustomView().findViewById(R.id.text_tab);
            System.out.println("Tab " + i + ": " + tab.getText());
        }
        printRow(main, R.id.text_tr, R.id.grid);
        printRow(main, R.id.text_new, R.id.grid_new);
        printRow(main, R.id.text_all, R.id.grid_all);
        printRow(main, R.id.text_tp, R.id.grid_tp);
    }

    private static void printRow(AppCompatActivity activity, int titleId, int gridId) {
        GridView grid = activity.findViewById(gridId);
        ListAdapter adapter = grid.getAdapter();
        StringBuilder tiles = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, grid).findViewById(R.id.text_game);
            tiles.append(i == 0 ? "" : " | ").append(title.getText());
        }
        System.out.println(((TextView) activity.findViewById(titleId)).getText() + ": " + tiles);
    }
}
