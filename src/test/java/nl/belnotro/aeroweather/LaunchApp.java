/*
 * Drives the app from its launch intent through each screen that the previous screen starts, then
 * idles the main looper until the station list's progress bar leaves view or a minute passes, and
 * prints the visible text of the last window. launch builds each activity with Robolectric and
 * reads the next started intent from its shadow. print walks the view tree depth first and expands
 * list adapters row by row.
 */
package nl.belnotro.aeroweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, follows the screens it opens, lets the loads finish and
 * prints what the last screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop ends at the first screen that starts no further activity, and that screen is
        // the one printed.
        while (intent != null) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // progress is null when the last screen has no such bar, and then the loop below runs only
        // once.
        View progress = screen.findViewById(R.id.station_list_progress_bar);
        long deadline = System.currentTimeMillis() + 60000;
        do {
            // Idling runs the work posted to the main thread, such as load results handed back to
            // the UI, and the sleep gives background threads time between passes.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        } while (progress != null && progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline);
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are built from the adapter rather than read from child views, so rows that are
            // not laid out on screen are still printed, each made fresh with no recycled view.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("-- row " + (i + 1));
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view with no id has getId() equal to NO_ID (-1), so it prints with an empty name
            // before the colon.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
    }
}
