package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the overlay permission, which the filter needs to draw over other apps. The button
 * opens the system page for it; once granted, MainActivity checks the next permission.
 */
public class PermissionOverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_overlay);
        findViewById(R.id.permission_overlay_button).setOnClickListener(new OverlayPermissionClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page returns no result code, so the permission itself is checked.
        if (requestCode == 1 && Settings.canDrawOverlays(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
