// Stand-in for Google Play services wearable (library not served here): base of the app's
// Data Layer listener. DataApi starts it with an intent carrying one changed or deleted item;
// onStartCommand turns that intent into a one-event onDataChanged call, then stops the service.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DataApi.ACTION_DATA_CHANGED.equals(intent.getAction())
                && intent.hasExtra(DataApi.EXTRA_PATH)) {
            DataItem item = new DataItem(intent.getStringExtra(DataApi.EXTRA_PATH),
                    intent.getBundleExtra(DataApi.EXTRA_DATA));
            DataEvent event = new DataEvent(intent.getIntExtra(DataApi.EXTRA_TYPE, DataEvent.TYPE_CHANGED), item);
            // This runs on the main thread here, while Play services calls onDataChanged on a
            // background thread of the service.
            onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // The stand-in is started, never bound.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
