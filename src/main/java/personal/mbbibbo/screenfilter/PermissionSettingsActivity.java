package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the permission to modify system settings, which the app needs to change the screen
 * brightness. The button opens the system page for it; once granted, MainActivity checks the next
 * permission.
 */
public class PermissionSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_settings);
        findViewById(R.id.permission_settings_button).setOnClickListener(new WriteSettingsClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page returns no result code, so the permission itself is checked.
        if (requestCode == 2 && Settings.System.canWrite(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
