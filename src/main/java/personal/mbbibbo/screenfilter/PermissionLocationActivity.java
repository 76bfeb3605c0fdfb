package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the fine location permission, used for the sunset and sunrise times. Granted, it
 * returns to MainActivity, which picks the location screen; skipped or denied, the app runs
 * without a location (status 2, MainActivityMinimal).
 */
public class PermissionLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_location);
        findViewById(R.id.permission_location_button).setOnClickListener(new LocationPermissionClickListener(this));
        findViewById(R.id.permission_location_skip).setOnClickListener(new LocationSkipClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // A denial does what the skip button does.
                new LocationSkipClickListener(this).onClick(null);
            }
        }
    }
}
