package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.model.Category;
import ir.eldevel.rasoulitrading.model.Lastcat;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the product list screens and home strips. The list screens wait a second before
 * each page request, so the main looper's clock has to move.
 */
abstract class ListScreenTest extends ServerTest {

    /** Runs the main looper with its clock moving until the condition holds. */
    static void settle(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(5);
        }
    }

    /** Gives any further request time to start and finish. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(30);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays the list out large enough to show every row, as scrolling to its end would. */
    static void layOut(RecyclerView list) {
        boolean across = list.getLayoutManager().canScrollHorizontally();
        int width = across ? 100000 : 640, height = across ? 2000 : 100000;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
    }

    /** The names on the rows, in order. */
    static List<String> names(RecyclerView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Scrolls to the end of the list until it holds the given number of rows. */
    static List<String> scrollUntil(RecyclerView list, int rows) {
        settle(() -> names(list).size() == rows);
        return names(list);
    }

    /** Taps the row with this name, or the view of that id in it (0: the row itself). */
    static void tap(RecyclerView list, String name, int viewId) {
        int at = names(list).indexOf(name);
        if (at < 0) fail("no row " + name + " in " + names(list));
        View row = list.getChildAt(at);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        settle(() -> true);
    }

    /** The home page. */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rows of a home section. */
    static RecyclerView strip(Activity home, int frameId) {
        RecyclerView list = home.findViewById(frameId).findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The screen that the activity started, created and resumed. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        try {
            Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return type.cast(Robolectric.buildActivity(started, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle(() -> true);
    }

    /** Picks a spinner entry as a person would (Robolectric's setSelection(int) reports it twice). */
    static void pick(Spinner spinner, int position) {
        settle(() -> spinner.getAdapter() != null);
        spinner.setSelection(position, false);
        settle();
    }

    /** Expands the sort selector and picks an option (1 default, 2 newest, 3 cheapest, 4 in stock). */
    static void sortBy(Activity screen, int option) {
        ViewGroup selector = screen.findViewById(R.id.es_sizes);
        selector.getChildAt(0).performClick();
        selector.getChildAt(option).performClick();
        settle(() -> true);
    }

    /** The category screen, opened by its own navigate at level 1 or 3. */
    static ActivityCategoryDetails category(Category category, Lastcat lastcat, int level) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCategoryDetails.navigate(from, category, null, lastcat, null, level);
        return opened(from, ActivityCategoryDetails.class);
    }

    /** The rows of the first main category, once its first page is in. */
    static RecyclerView categoryList() {
        RecyclerView list = category(new Category(1L, "لوازم برقی خانگی"), null, 1).findViewById(R.id.product_rcl);
        settle(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }
}
