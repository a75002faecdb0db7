/*
 * Smoke tests that run under ShopTest's setup. One checks that the payment status screen inflates
 * a layout into its content view. The other checks that opening the dashboard enqueues MyWorker,
 * and that with ShopTest's synchronous executor the work has already succeeded when its info is
 * read.
 */
package in.co.fenlavio.vendor.naby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends ShopTest {
    @Test
    public void paymentStatusScreenShowsItsLayout() {
        PaytmStatusActivity activity = Robolectric.buildActivity(PaytmStatusActivity.class).setup().get();
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void homeScreenRunsMyWorker() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // WorkManager tags each request with its worker's class name, so this finds every MyWorker
        // request; a size of exactly one means the dashboard enqueued it once.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }
}
