/*
 * Shows a success message passed in the arg1 extra. Its sign-in button opens OtpActivity and
 * closes this screen, so back does not return to the message.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        ((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("arg1"));
    }

    public void sign_in(View view) {
        startActivity(new Intent(getApplicationContext(), OtpActivity.class));
        finish();
    }
}
