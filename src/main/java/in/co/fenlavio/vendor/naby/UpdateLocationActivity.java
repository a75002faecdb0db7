/*
 * Fine-location permission is checked first. If it has to be asked for, the work continues in
 * onRequestPermissionsResult, and a denial ends the screen with a message. update_location tries
 * the last fix known to GPS, then the one from the network provider, and waits for one fresh GPS
 * fix only when both are empty. Every path that finds a location goes through onLocationChanged,
 * which stores it and replaces this screen with a new dashboard.
 */
package in.co.fenlavio.vendor.naby;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Saves the device's location as "clat" and "clng", which the store list sends, then returns home.
 */
public class UpdateLocationActivity extends AppCompatActivity implements LocationListener {
    LocationManager locationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_location);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        } else {
            update_location();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which comes back when the request is interrupted, is treated as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            update_location();
        } else {
            Toast.makeText(this, "Location permission is Required", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void update_location() {
        // A cached fix may be old, but it needs no wait; any non-null last fix is stored as is.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            // With a null looper the update arrives on this thread's looper, the main thread here,
            // and onLocationChanged then runs once.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
        } else {
            onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        SharedPreferences.Editor editor = getSharedPreferences("naby_pref", MODE_PRIVATE).edit();
        // String.valueOf keeps the full double, e.g. 12.9715987 is stored as "12.9715987", so
        // readers must parse it back.
        editor.putString("clat", String.valueOf(location.getLatitude()));
        editor.putString("clng", String.valueOf(location.getLongitude()));
        editor.commit();
        Toast.makeText(this, "Location Updated", Toast.LENGTH_LONG).show();
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    // Older SDKs have no default bodies for these.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }
}
