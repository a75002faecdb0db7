/*
 * Collects a mobile number and requests an OTP for it. When the send button is tapped, sendOtp
 * checks the field and stores the number in the "naby_pref" preferences under "token", the key the
 * order screens use to build request paths. It then POSTs the number with a random checksum. A
 * reply other than "0" opens VerifyActivity and finishes this screen; a "0" or a network error
 * leaves the user here to try again.
 */
package in.co.fenlavio.vendor.naby;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener{
    EditText mob;
    String did;
    TextView mv;

    Button send_otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        mv =findViewById(R.id.mv);
        // The font file must exist under assets/fonts, or createFromAsset fails when the screen
        // opens.
        Typeface myTypeface= Typeface.createFromAsset(getAssets(), "fonts/Lalezar-Regular.ttf");
        mv.setTypeface( myTypeface );
        send_otp = findViewById(R.id.send_otp);

        mob= findViewById(R.id.mobile);

        send_otp.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only send_otp is routed. Switching on the view id lets other buttons share this
        // listener.
        switch (view.getId()) {
            case R.id.send_otp :
                sendOtp();
                break;
        }
    }

    private void sendOtp() {
        // A new UUID is made on each tap, so repeated requests never send the same checksum.
        final String checksum = UUID.randomUUID().toString();
        final String verfy_mobile  = mob.getText().toString();

        // Only an empty field is rejected. Length and digits are not checked here.
        if (TextUtils.isEmpty(verfy_mobile)) {
            mob.setError("Mobile number is Required");
            mob.requestFocus();
        } else {

            // The number is saved as the token before the server answers, so it stays stored even
            // if the request fails. commit writes synchronously, so the value is in place before
            // the request starts.
            SharedPreferences.Editor editor = (getSharedPreferences("naby_pref",Context.MODE_PRIVATE)).edit();
            editor.putString("token", verfy_mobile);
            editor.commit();

            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Requesting OTP...");
            progressDialog.show();

            String SERVER_SEND_OTP_URL = "https://manage.shop.example/capi/send_otp";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_SEND_OTP_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Trimmed before the comparison, so "0" followed by a newline still
                            // counts as failure.
                            String cd = response.trim();
                            if(cd.equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(OtpActivity.this, "Oops! Something went wrong!", Toast.LENGTH_LONG).show();

                            }
                            else
                            {
                                progressDialog.dismiss();
                                Toast.makeText(OtpActivity.this, "OTP Sent!", Toast.LENGTH_LONG).show();
                                // VerifyActivity gets no extras. Anything it needs must come from
                                // the stored preferences.
                                Intent otp = new Intent(getApplicationContext(), VerifyActivity.class);
                                startActivity(otp);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Covers timeouts, no connection and HTTP error statuses.
                    Toast.makeText(OtpActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("verfy_mobile", verfy_mobile);
                    params.put("checksum", checksum);

                    return params;
                }
            };
            RequestQueue requestQueue = AppQueue.get(this);
            requestQueue.add(stringRequest);
        }
    }
}
