/*
 * Collects a name, email and password and posts them, with the saved 'token' and a device ID, to
 * the consumer_register endpoint. onCreate first checks connectivity through IsConnected, and only
 * when online does it require READ_PHONE_STATE, store the device ID as 'dxid' in naby_pref, and
 * bind the form. Without the permission the fields stay unbound until onRequestPermissionsResult
 * calls recreate, which runs onCreate again. A '1' reply opens SuccessActivity and closes this
 * screen, while any other reply or a network error opens FailActivity with a message.
 */
package in.co.fenlavio.vendor.naby;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
    Button c_Register;
    EditText c_name, c_email, c_pass;
    private IsConnected cd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        cd = new IsConnected(getApplicationContext());
        if(!cd.isConnectingToInternet()){
            cd.showAlertDialog(this, "No Internet Connection", "Please Turn on your Mobile Data or WiFi", false);
        }else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                // Returns before the views are bound; if the permission is granted, the activity
                // is recreated so onCreate runs again with it.
                return;
            }
            String deviceId = telephonyManager.getDeviceId();
            SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Saved so that getParams can send it later as 'imei'.
            editor.putString("dxid", deviceId);
            editor.commit();
            c_name = findViewById(R.id.c_name);
            c_email = findViewById(R.id.c_email);
            c_pass = findViewById(R.id.c_pass);
            c_pass.setTransformationMethod(new PasswordTransformationMethod());
            c_Register = findViewById(R.id.c_register);
            c_Register.setOnClickListener(this);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in onCreate; a denial leaves the screen without
        // a bound form.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
    @Override
    public void onClick(View view){
        if(view.getId() == R.id.c_register){
            registerX();
        }
    }

    /**
     * Checks name, email and password in that order and flags only the first empty one, so at most
     * one error shows per tap.
     */
    private void registerX() {
        final String cx_name = c_name.getText().toString();
        final String cx_email = c_email.getText().toString();
        final String cx_pass = c_pass.getText().toString();
        if (TextUtils.isEmpty(cx_name)) {
            c_name.setError("This field is Required");
            c_name.requestFocus();
        } else if (TextUtils.isEmpty(cx_email)) {
            c_email.setError("This field is Required");
            c_email.requestFocus();
        } else if (TextUtils.isEmpty(cx_pass)) {
            c_pass.setError("This field is Required");
            c_pass.requestFocus();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Seding Request...");
            progressDialog.show();
            // The field values were copied into final strings before sending, so edits made while
            // the request runs do not change it.
            StringRequest sr = new StringRequest(Request.Method.POST, "https://manage.shop.example/shop_capi/consumer_register", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // Only a trimmed '1' counts as success; any other body goes to FailActivity as
                    // 'arg2', and this screen stays open so the user can try again.
                    if (response.trim().equals("1")) {
                        Intent i = new Intent(getApplicationContext(), SuccessActivity.class);
                        i.putExtra("arg1", "Success!! Please Sign In");
                        startActivity(i);
                        finish();
                    }else{
                        Intent i = new Intent(getApplicationContext(), FailActivity.class);
                        i.putExtra("arg2", response);
                        startActivity(i);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Intent i = new Intent(getApplicationContext(), FailActivity.class);
                    i.putExtra("arg2", "Sorry! Something Went Wrong");
                    startActivity(i);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Preferences are read when Volley builds the request body, not when the
                    // request is created; 'token' is sent as c_mobile and 'dxid' as imei, each
                    // empty if missing.
                    SharedPreferences prefs = getSharedPreferences("naby_pref", MODE_PRIVATE);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("c_name", cx_name);
                    params.put("c_email", cx_email);
                    params.put("c_mobile", prefs.getString("token", ""));
                    params.put("c_pass", cx_pass);
                    params.put("imei", prefs.getString("dxid", ""));
                    return params;
                }
            };
            AppQueue.get(this).add(sr);
        }
    }

}
