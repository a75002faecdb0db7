/*
 * Sends the entered OTP together with the number saved as token in naby_pref to verify_otp, and
 * routes on the trimmed reply. A reply of 1 opens the dashboard, 2 leads to registration, and
 * anything else is reported as a wrong OTP. Both success paths finish this screen, so back does
 * not return to the OTP form.
 */
package in.co.fenlavio.vendor.naby;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VerifyActivity extends AppCompatActivity {
    EditText otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        otp = findViewById(R.id.otp);
    }

    public void verify_otp(View view) {
        // Captured as final before the request, so getParams, which Volley calls later on its
        // network thread, sends the text as it was when the button was pressed.
        final String cx_otp = otp.getText().toString();
        if (TextUtils.isEmpty(cx_otp)) {
            otp.setError("OTP is Required");
            otp.requestFocus();
        } else {
            // The dialog is dismissed first thing in both callbacks, so it never outlives a
            // finished request.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Verifying OTP...");
            progressDialog.show();
            StringRequest sr = new StringRequest(Request.Method.POST, "https://manage.shop.example/capi/verify_otp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // Trimming lets a reply such as "1" followed by a newline still match.
                    String cd = response.trim();
                    if (cd.equals("1")) {
                        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                        finish();
                    } else if (cd.equals("2")) {
                        // The register form needs the device id, so the phone-state permission is asked first.
                        if (ActivityCompat.checkSelfPermission(VerifyActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VerifyActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 7);
                        } else {
                            register();
                        }
                    } else {
                        Toast.makeText(VerifyActivity.this, "Wrong OTP!", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(VerifyActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as a form-encoded POST body. The saved token fills the mobile field,
                    // and an empty string is sent if none was stored.
                    SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", prefs.getString("token", ""));
                    params.put("otp", cx_otp);
                    return params;
                }
            };
            AppQueue.get(this).add(sr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 7 is the phone-state request made in verify_otp. On that code register() runs
        // without looking at grantResults; other codes are ignored.
        if (requestCode == 7) {
            register();
        }
    }

    /**
     * Replaces this screen with the register form, so back cannot return to OTP entry.
     */
    private void register() {
        startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
        finish();
    }
}
