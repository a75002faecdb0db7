/*
 * Edits the shipping address and alternate phone, prefilled from naby_pref and saved back there.
 * On a valid save it returns the address to the caller as the s_adressX extra with RESULT_OK.
 */
package in.co.fenlavio.vendor.naby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the shipping address and an alternate phone, which the order is then placed with.
 */
public class ShippingLocationActivity extends AppCompatActivity {
    EditText s_address, alt_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_location);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        SharedPreferences cps = getSharedPreferences("naby_pref", MODE_PRIVATE);
        s_address = findViewById(R.id.s_address);
        alt_phone = findViewById(R.id.alt_phone);
        s_address.setText(cps.getString("c_address", ""));
        alt_phone.setText(cps.getString("alt_phone", ""));
    }

    public void save_address(View view) {
        String address = s_address.getText().toString();
        // Only the address is required; an empty alternate phone is saved as an empty string.
        if (TextUtils.isEmpty(address)) {
            s_address.setError("Address is Required");
            s_address.requestFocus();
        } else {
            SharedPreferences.Editor cpEdit = getSharedPreferences("naby_pref", MODE_PRIVATE).edit();
            cpEdit.putString("c_address", address);
            cpEdit.putString("alt_phone", alt_phone.getText().toString());
            // Written before setResult and finish, so the next screen that reads naby_pref already
            // sees the new values. Leaving with back skips the save and returns no OK result.
            cpEdit.commit();
            setResult(RESULT_OK, new Intent().putExtra("s_adressX", address));
            finish();
        }
    }
}
