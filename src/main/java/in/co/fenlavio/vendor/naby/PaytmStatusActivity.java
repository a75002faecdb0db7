/*
 * Inflates its status layout and nothing more. It reads no extras and has no handlers.
 */
package in.co.fenlavio.vendor.naby;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PaytmStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_status);
    }
}
