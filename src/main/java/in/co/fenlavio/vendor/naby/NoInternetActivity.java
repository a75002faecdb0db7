/*
 * A screen with a single back arrow that opens DashboardActivity and finishes this screen, so
 * leaving by the arrow always lands on the dashboard rather than on the previous screen.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class NoInternetActivity extends AppCompatActivity {
    ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        // The same slide animation the other screens use on entry.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        img = findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
                finish();
            }
        });


    }


}
