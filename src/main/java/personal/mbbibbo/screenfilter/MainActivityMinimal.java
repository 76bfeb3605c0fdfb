/*
 * Screen for running without location: on each resume, applyMinimalStatus sets
 * Preferences.locationServiceStatus to 2, saves it and calls applyLocationStatus. It holds no
 * location state; otherwise it only sets the loading layout, restores fragmentPosition and calls
 * cleanUp on a back press and on destroy.
 */
package personal.mbbibbo.screenfilter;

import android.os.Bundle;
import android.util.Log;

public class MainActivityMinimal extends MainServiceActivity {
        
    /**
     * Written on every resume, so the stored status is 2 again whatever other screens saved.
     */
    private void applyMinimalStatus() {
    	Preferences.load(getApplicationContext());        
        Preferences.locationServiceStatus = 2;
        Preferences.save(getApplicationContext());
    	Log.i("MainActivityMinimal", "screenfilter: MainActivityMinimal Preference.location_service_status = 2");
        applyLocationStatus();
    }

    @Override
    public void onBackPressed() {
          cleanUp();
        super.onBackPressed();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityMinimal", "onCreate()");
        
        if (savedInstanceState != null) {
        	fragmentPosition = savedInstanceState.getInt("ScreenFilterFragementPosition");
        }
        
        setContentView(R.layout.activity_loading);
    }
 
    @Override
    protected void onDestroy() {
        Log.i("MainActivityMinimal", "onDestroy()");
        cleanUp();
        super.onDestroy();
    }

    @Override
    protected void onPause() {     
    	Log.i("MainActivityMinimal", "onPause()");
        super.onPause();
    }
          
    /**
     * Unlike the other screens, the status is written and applied before super.onResume() runs,
     * not after it.
     */
    @Override
    protected void onResume() {
    	Log.i("MainActivityMinimal", "onResume()");
        applyMinimalStatus();
        super.onResume();
   }

    @Override
    protected void onStart() {
        Log.i("MainActivityMinimal", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
    	Log.i("MainActivityMinimal", "onStop()");
        super.onStop();
    }
}
