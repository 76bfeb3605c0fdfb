// Stand-in for Google Play services location (library not served here): returned by
// LocationSettingsResult; callers only hold it, so it carries nothing.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
