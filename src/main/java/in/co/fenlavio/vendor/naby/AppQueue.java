/*
 * Lazily creates the single Volley queue on the first get call and returns that same instance on
 * every later call.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue: its dispatcher threads start once, not with every request. */
public class AppQueue {
    private static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            // Built from the application context so the long-lived queue keeps no reference to an
            // activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
