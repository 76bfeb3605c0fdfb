// Stand-in for the wear support library (not served here): a plain Activity; ambient mode is
// never entered, so the ambient hooks do nothing.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }
}
