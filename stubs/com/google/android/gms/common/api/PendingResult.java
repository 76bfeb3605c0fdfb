// Stand-in for Google Play services (library not served here): holds a Result that is already
// known and hands it to a callback posted on the main looper, as Play services does; a result of
// a client's call waits until that client is connected.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;
    private final GoogleApiClient client;

    public PendingResult(R result) {
        this(result, null);
    }

    public PendingResult(R result, GoogleApiClient client) {
        this.result = result;
        this.client = client;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };
        if (client == null) {
            new Handler(Looper.getMainLooper()).post(deliver);
        } else {
            client.whenConnected(deliver);
        }
    }
}
