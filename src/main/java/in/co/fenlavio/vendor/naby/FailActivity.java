/*
 * Shows a failure message passed in the arg2 extra; try_again just closes the screen, returning to
 * whichever screen opened it.
 */
package in.co.fenlavio.vendor.naby;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fail);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        ((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("arg2"));
    }

    public void try_again(View view) {
        finish();
    }
}
