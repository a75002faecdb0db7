/*
 * Base class of the app's Robolectric tests. It starts the shop server once per class and gives
 * each test a WorkManager with a synchronous executor, closing its database afterwards. After each
 * test it brings the server back up and counts Volley network dispatcher threads. Its static
 * helpers are shared by the test classes: await runs the main looper until a condition holds,
 * list, text and prefs read screen state, details opens a product screen, and next builds the
 * screen another one started. Screens get server replies asynchronously, so every check that needs
 * a reply goes through await.
 */
package in.co.fenlavio.vendor.naby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.volley.NetworkDispatcher;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

/** Runs the app's screens against the stand-in shop server, which each test class starts on port 443. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    @BeforeClass
    public static void startServer() {
        ShopServer.start(443);
    }

    /** The host's part: a device starts WorkManager through the manifest's provider, Robolectric does not. */
    @Before
    public void startWorkManager() {
        // SynchronousExecutor runs enqueued work on the calling thread, so a test can read
        // finished work right after a screen enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void stopWorkManager() {
        // Pairs with the initialization above, which runs again before the next test.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /** Brings the server back up, and checks that the screens' requests all went through one queue. */
    @After
    public void serverUpAndOneRequestQueue() {
        // Reset before the assertion below, so a failure there still leaves the server up for the
        // next test.
        ShopServer.down = false;
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // A Volley RequestQueue starts four network dispatchers by default, so more than four
        // running means a second queue was started.
        assertTrue(dispatchers + " network dispatchers running", dispatchers <= 4);
    }

    /** Lets the main looper run until the condition holds, as Volley's replies land there. */
    static void await(BooleanSupplier done) {
        // Each wait gets up to 15 seconds of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before the first check runs replies that are already posted, so a condition
            // that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for the server's reply", System.currentTimeMillis() < end);
            try {
                // The short sleep lets Volley's threads finish a request before the looper is
                // idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen's progress dialog is gone, then checks that its list is no longer dimmed. */
    static void released(View list) {
        // Expects the screen to have shown a dialog; the latest one must be closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Exactly 1 means the dimming applied during loading has been undone.
        assertEquals(1f, list.getAlpha(), 0f);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("naby_pref", Context.MODE_PRIVATE);
    }

    /** Waits for the list's adapter and lays the list out, so that its rows can be read and tapped. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        // Waits for an adapter because a screen may set it only once its data arrives.
        await(() -> r.getAdapter() != null);
        r.measure(0, 0);
        // A fixed, tall layout gives every row the tests read a holder, which
        // findViewHolderForAdapterPosition needs.
        r.layout(0, 0, 1000, 4000);
        return r;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a product of Fresh Mart (store 101) and waits until its first load has shown it. */
    static ProductDetailsActivity details(String id, String price, String stock) {
        // Always store 101; price and stock arrive as strings, as ViewProductAdapter sends them.
        Intent i = new Intent().putExtra("p_id", id).putExtra("price", price).putExtra("store_id", "101").putExtra("stock", stock);
        ProductDetailsActivity p = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup().get();
        // Shown once the first load has landed (the reload on resume fills the name but keeps it hidden).
        await(() -> p.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return p;
    }

    /** Opens the screen that the given one started last, with the intent that it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent that has not yet been read, so each call uses up one start
        // made by from.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
