package in.co.fenlavio.vendor.naby;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class SignInTest extends ShopTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen the launcher opens. */
    static OtpActivity launch() {
        Intent i = app().getPackageManager().getLaunchIntentForPackage("in.co.fenlavio.vendor.naby");
        assertEquals(OtpActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(OtpActivity.class, i).setup().get();
    }

    /** Types the mobile on the launcher screen, sends the OTP and opens the verify screen. */
    static VerifyActivity sendOtp(String mobile) {
        OtpActivity o = launch();
        ((EditText) o.findViewById(R.id.mobile)).setText(mobile);
        o.findViewById(R.id.send_otp).performClick();
        await(() -> shadowOf(o).peekNextStartedActivity() != null);
        return next(o, VerifyActivity.class);
    }

    /** Types the OTP and taps Verify. */
    static void verify(VerifyActivity v, String otp) {
        EditText field = v.findViewById(R.id.otp);
        field.setText(otp);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
    }

    @Test
    public void knownCustomerSignsInFromTheLauncher() {
        VerifyActivity v = sendOtp("9000000001");
        verify(v, ShopServer.otp("9000000001"));
        await(() -> shadowOf(v).peekNextStartedActivity() != null);
        next(v, DashboardActivity.class);
        assertTrue(v.isFinishing());
    }

    @Test
    public void newCustomerIsAskedForPhoneStateThenRegisters() {
        VerifyActivity v = sendOtp("9100000001");
        verify(v, ShopServer.otp("9100000001"));
        await(() -> shadowOf(v).getLastRequestedPermission() != null);
        String[] perms = shadowOf(v).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_PHONE_STATE, perms[0]);
        assertEquals(7, shadowOf(v).getLastRequestedPermission().requestCode);
        // the system's permission dialog is what starts, not the form
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(v).getNextStartedActivity().getAction());
        assertNull(shadowOf(v).peekNextStartedActivity());
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        v.onRequestPermissionsResult(7, perms, new int[]{PERMISSION_GRANTED});
        RegisterActivity r = next(v, RegisterActivity.class);
        ((EditText) r.findViewById(R.id.c_name)).setText("Nina Das");
        ((EditText) r.findViewById(R.id.c_email)).setText("nina@example.com");
        ((EditText) r.findViewById(R.id.c_pass)).setText("secret1");
        r.findViewById(R.id.c_register).performClick();
        await(() -> shadowOf(r).peekNextStartedActivity() != null);
        SuccessActivity s = next(r, SuccessActivity.class);
        assertEquals("Success!! Please Sign In", text(s, R.id.msg));
        ((ViewGroup) s.findViewById(R.id.msg).getParent()).getChildAt(1).performClick();
        next(s, OtpActivity.class);
    }

    @Test
    public void signInRefusesAnEmptyMobileAndAWrongOtp() {
        OtpActivity o = launch();
        o.findViewById(R.id.send_otp).performClick();
        assertEquals("Mobile number is Required", ((EditText) o.findViewById(R.id.mobile)).getError().toString());
        assertNull(shadowOf(o).peekNextStartedActivity());
        assertFalse(o.isFinishing());

        VerifyActivity v = sendOtp("9100000002");
        String otp = ShopServer.otp("9100000002");
        verify(v, otp.equals("0000") ? "1111" : "0000");
        await(() -> "Wrong OTP!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(v).peekNextStartedActivity());
        assertFalse(v.isFinishing());
        assertNull(shadowOf(v).getLastRequestedPermission());
    }

    @Test
    public void registerAsksForPhoneStateThenRefusesAnEmptyFieldAndAMobileAlreadyRegistered() {
        prefs().edit().putString("token", "9000000001").commit();
        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity asked = rc.get();
        PermissionsRequest req = shadowOf(asked).getLastRequestedPermission();
        assertEquals(READ_PHONE_STATE, req.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(asked).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        asked.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        RegisterActivity r = rc.get();  // the screen made again, now with the permission
        EditText email = r.findViewById(R.id.c_email);
        ((EditText) r.findViewById(R.id.c_name)).setText("Asha Rao");
        ((EditText) r.findViewById(R.id.c_pass)).setText("pw");
        r.findViewById(R.id.c_register).performClick();
        assertEquals("This field is Required", email.getError().toString());
        assertNull(((EditText) r.findViewById(R.id.c_name)).getError());
        assertNull(shadowOf(r).peekNextStartedActivity());

        email.setText("asha@example.com");
        r.findViewById(R.id.c_register).performClick();
        await(() -> shadowOf(r).peekNextStartedActivity() != null);
        FailActivity f = next(r, FailActivity.class);
        assertEquals("Mobile number already registered", text(f, R.id.msg));
    }

    @Test
    public void registerWithoutConnectionShowsTheAlert() {
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        Robolectric.buildActivity(RegisterActivity.class).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(d).getTitle().toString());
        assertEquals("Please Turn on your Mobile Data or WiFi", shadowOf(d).getMessage().toString());
    }
}
