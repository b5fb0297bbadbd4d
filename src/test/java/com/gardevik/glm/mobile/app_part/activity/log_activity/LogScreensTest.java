/*
 * Runs each of six log screens against 35 saved rows through one shared check. The first page must
 * be newest first, and load-more must append the next page. Where the screen has a search box, a
 * search typed while a page is still loading must leave only the one matching row and a count of
 * one. The helpers bind list rows off screen to read their text and pump the main looper until a
 * condition holds.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.gardevik.glm.mobileattendance.R;
import com.gardevik.unifyface.mysql.sqlmodel.BeatHeart;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.ExceptionLog;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

/** The six log screens: newest first, a page more on load-more, a search word filters, also mid-load. */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {
    /**
     * 35 is not a multiple of either page size: with pages of 15 the second page fills to 30, and
     * with pages of 30 it adds only the last 5.
     */
    private static final int ROWS = 35;

    @Before
    public void setUp() {
        // The database must be ready before any row is saved.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /** Row i carries the marker "r{i}r" in a column the screen shows and searches. */
    private void check(Class<? extends Activity> screen, int pageSize, IntFunction<LitePalSupport> row) {
        for (int i = 0; i < ROWS; i++) {
            // Rows are saved in order 0 to 34, so newest first puts row 34 at the top.
            row.apply(i).save();
        }
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> itemCount(list) == pageSize);
        assertTrue(rowText(list, 0).contains("r" + (ROWS - 1) + "r"));
        // For a page of 15 the first row is r34r and the last r20r; for a page of 30 they are r34r
        // and r5r.
        assertTrue(rowText(list, pageSize - 1).contains("r" + (ROWS - pageSize) + "r"));

        XRefreshView refreshView = findRefreshView(activity.getWindow().getDecorView());
        refreshView.notifyLoadMore();
        // After one load-more, a page of 15 shows 30 rows and a page of 30 shows all 35; position
        // pageSize then holds r19r or r4r.
        waitFor(() -> itemCount(list) == Math.min(ROWS, 2 * pageSize));
        assertTrue(rowText(list, pageSize).contains("r" + (ROWS - pageSize - 1) + "r"));

        // Screens use one of two ids for the search box and for the count label; a screen with
        // neither search box skips the search step.
        EditText search = activity.findViewById(R.id.searchBox) != null
                ? activity.findViewById(R.id.searchBox) : activity.findViewById(R.id.searchInput);
        if (search != null) {
            // Typed while the next page is still loading: that page must not land in the results.
            refreshView.notifyLoadMore();
            // Markers are bracketed by r, so r7r matches row 7 only and not r17r or r27r.
            search.setText("r7r");
            waitFor(() -> itemCount(list) == 1);
            assertTrue(rowText(list, 0).contains("r7r"));
            TextView count = activity.findViewById(R.id.countLabel) != null
                    ? activity.findViewById(R.id.countLabel) : activity.findViewById(R.id.countText);
            // The count label must show the filtered total, not the number of loaded rows.
            assertEquals("数量(1)", count.getText().toString());
        }
    }

    @Test
    public void beatHeart() {
        check(BeatHeartActivity.class, 30, i -> {
            BeatHeart b = new BeatHeart();
            b.setTag("r" + i + "r");
            // Record times rise with i, so row 34 is the newest.
            b.setRecordTime(1700000000000L + i);
            return b;
        });
    }

    @Test
    public void exceptionLog() {
        check(ExceptionActivity.class, 15, i -> {
            ExceptionLog e = new ExceptionLog();
            // All rows share one date, so the order checked cannot come from this field alone.
            e.setLogTime("2024-01-01");
            e.setExceptionMessage("r" + i + "r");
            return e;
        });
    }

    @Test
    public void periodicWork() {
        check(PeriodicWorkActivity.class, 15, i -> {
            PeriodicWork p = new PeriodicWork();
            p.setTimeHuman("2024-01-01");
            p.setTag("r" + i + "r");
            return p;
        });
    }

    @Test
    public void gpsUploads() {
        check(UploadGPSStateActivity.class, 15, i -> {
            GPSRecordCheck g = new GPSRecordCheck();
            g.setPhotoUrl("r" + i + "r");
            g.setTimeHuman("2024-01-01");
            return g;
        });
    }

    @Test
    public void bleUploads() {
        check(UploadBLEStateActivity.class, 15, i -> {
            BluetoothScanRecordCheck b = new BluetoothScanRecordCheck();
            b.setSn("r" + i + "r");
            b.setTimeHuman("2024-01-01");
            return b;
        });
    }

    @Test
    public void doubleUploads() {
        check(UploadDoubleStateActivity.class, 15, i -> {
            DoubleRecordCheck d = new DoubleRecordCheck();
            d.setSn("r" + i + "r");
            d.setTimeHuman("2024-01-01");
            return d;
        });
    }

    // ---------------------------------------------------------------- helpers

    private static int itemCount(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Counts the data items of the refresh library's adapter; any other adapter gives -1,
        // which never matches and makes waitFor time out.
        return adapter instanceof com.andview.refreshview.recyclerview.BaseRecyclerAdapter
                ? ((com.andview.refreshview.recyclerview.BaseRecyclerAdapter<?>) adapter).getAdapterItemCount() : -1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String rowText(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a fresh holder, so a row's text is read even when that row is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return allText(holder.itemView);
    }

    /**
     * Joins the text of every TextView below the view, depth first, one per line.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search for the first refresh view; returns null when there is none.
     */
    private static XRefreshView findRefreshView(View view) {
        if (view instanceof XRefreshView) {
            return (XRefreshView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                XRefreshView found = findRefreshView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles the main looper on each pass so posted results and adapter updates run before
            // the check; polls every 20 ms for up to 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
