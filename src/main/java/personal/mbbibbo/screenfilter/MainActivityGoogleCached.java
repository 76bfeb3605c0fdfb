/*
 * Screen for the cached Google mode: each resume sets Preferences.locationServiceStatus to 3,
 * saves it and calls applyLocationStatus, without requesting a location. The remaining lifecycle
 * methods log, set the loading layout, restore fragmentPosition and call cleanUp on a back press
 * and on destroy.
 */
package personal.mbbibbo.screenfilter;

import android.os.Bundle;
import android.util.Log;

public class MainActivityGoogleCached extends MainServiceActivity {
    
    @Override
    public void onBackPressed() {
          cleanUp();
        super.onBackPressed();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityGoogleC..", "onCreate()");

		if (savedInstanceState != null) {
        	fragmentPosition = savedInstanceState.getInt("ScreenFilterFragementPosition");
        }
 
        setContentView(R.layout.activity_loading);         
    }
 
    @Override
    protected void onDestroy() {
        Log.i("MainActivityGoogleC..", "onDestroy()");
        cleanUp();
        super.onDestroy();
    }

    @Override
    protected void onPause() {     
    	Log.i("MainActivityGoogleC..", "onPause()");
        super.onPause();
    }

    /**
     * Status 3 is written on every resume, replacing whatever another screen stored.
     */
    @Override
    protected void onResume() {
    	Log.i("MainActivityGoogleC..", "onResume()");
        super.onResume();
        Preferences.load(getApplicationContext());
        Preferences.locationServiceStatus = 3;
        Preferences.save(getApplicationContext());
    	applyLocationStatus();
      }

    @Override
    protected void onStart() {
        Log.i("MainActivityGoogleC..", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
    	Log.i("MainActivityGoogleC..", "onStop()");
        super.onStop();
    }
    
}
