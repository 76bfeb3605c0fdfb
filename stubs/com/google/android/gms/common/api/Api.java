// Stand-in for Google Play services (library not served here): a named token that says
// which API a GoogleApiClient was built with.
package com.google.android.gms.common.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
