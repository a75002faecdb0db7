/*
 * Opens a WebView on the shop server's capi path built from two extras, "wb" then "order_id", so
 * an invoice for order 5001 loads the path invoice/5001. Nothing else is set on the view.
 */
package in.co.fenlavio.vendor.naby;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a page of the shop's server for an order: "wb" names the page, e.g. "invoice".
 */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        WebView webView = findViewById(R.id.web);
        webView.loadUrl("https://manage.shop.example/capi/" + getIntent().getStringExtra("wb") + "/" + getIntent().getStringExtra("order_id"));
    }
}
