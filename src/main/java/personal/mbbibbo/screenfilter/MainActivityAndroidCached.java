/*
 * Screen for the cached platform mode: each resume sets Preferences.locationServiceStatus to 4,
 * saves it and calls applyLocationStatus, without asking for a location. The remaining lifecycle
 * methods log, set the loading layout, restore fragmentPosition and call cleanUp.
 */
package personal.mbbibbo.screenfilter;

import android.os.Bundle;
import android.util.Log;

public class MainActivityAndroidCached extends MainServiceActivity {
    
    @Override
    public void onBackPressed() {
          cleanUp();
        super.onBackPressed();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityAndroidC..", "onCreate()");
		// Restores the inherited fragmentPosition when the activity is recreated.
		if (savedInstanceState != null) {
        	fragmentPosition = savedInstanceState.getInt("ScreenFilterFragementPosition");
        }
    	setContentView(R.layout.activity_loading);         

    }
 
    /**
     * A back press finishes the activity, so cleanUp runs both there and here.
     */
    @Override
    protected void onDestroy() {
        Log.i("MainActivityAndroidC..", "onDestroy()");
        cleanUp();
        super.onDestroy();
    }

    @Override
    protected void onPause() {     
    	Log.i("MainActivityAndroidC..", "onPause()");
        super.onPause();
    }

    /**
     * Status is forced to 4 on every resume, even if another screen stored a different value in
     * the meantime.
     */
    @Override
    protected void onResume() {
    	Log.i("MainActivityAndroidC..", "onResume()");
        super.onResume();
        Preferences.load(getApplicationContext());
        Preferences.locationServiceStatus = 4;
        Preferences.save(getApplicationContext());
    	applyLocationStatus();
      }

    @Override
    protected void onStart() {
        Log.i("MainActivityAndroidC..", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
    	Log.i("MainActivityAndroidC..", "onStop()");
        super.onStop();
    }
    
}
