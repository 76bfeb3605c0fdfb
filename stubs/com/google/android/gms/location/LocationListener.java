// Stand-in for Google Play services location (library not served here): receives the fixes
// that FusedLocationProviderApi forwards from the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
