/*
 * Runs on the watch as a Wearable data listener. When a DataItem at the /notification path
 * changes, its content string decides whether a USER_TURN_ON or a USER_TURN_OFF command is
 * broadcast to the filter service. When started with the DISMISS action, it creates a
 * DismissClient. That client connects a GoogleApiClient, deletes the /notification DataItems once
 * connected, and disconnects when the delete result arrives.
 */
package personal.mbbibbo.screenfilter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listens for notification DataItems and forwards on/off requests to the filter service.
 */
public class NotificationUpdateServiceWatch extends WearableListenerService {

    private static final String TAG = "DismissNotification";
    private static final String NOTIFICATION_PATH = "/notification";
    private static final String NOTIFICATION_TITLE_KEY = "title";
    private static final String NOTIFICATION_CONTENT_KEY = "content";
    private static final String NOTIFICATION_DISMISS_ACTION = "personal.mbbibbo.screenfilterwatch.DISMISS";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.i("NotificationUpdateServiceWatch", "onDataChanged()");
        // Each event is checked on its own; deletions and items at other paths are only logged.
        for (DataEvent dataEvent : dataEvents) {
            //If DataItem is changed
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                if (NOTIFICATION_PATH.equals(dataEvent.getDataItem().getUri().getPath())) {
                    // Only an exact match with the on string turns the filter on; any other
                    // content value turns it off.
                    if (DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap().getString(NOTIFICATION_CONTENT_KEY).equals(getString(R.string.on))) {
                        //Send request to service
                        Intent notificationIntent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
                        notificationIntent.putExtra("MODE", "USER_TURN_ON");
                        // Same shared COMMAND PendingIntent as the watch screen uses;
                        // FLAG_UPDATE_CURRENT replaces its MODE with the value set here.
                        PendingIntent pendingIntentOn = PendingIntent.getBroadcast(
                                getApplicationContext(), 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntentOn.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                        Log.i("NotificationUpdateServiceWatch", "Sent turn_on request");
                    } else {
                        //Send request to service
                        Intent notificationIntent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
                        notificationIntent.putExtra("MODE", "USER_TURN_OFF");
                        PendingIntent pendingIntentOff = PendingIntent.getBroadcast(
                                getApplicationContext(), 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntentOff.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                        Log.i("NotificationUpdateServiceWatch", "Sent turn_off request");
                    }
                } else {
                    Log.i("NotificationUpdateServiceWatch", "NOTIFICATION_PATH.equals(dataEvent.getDataItem().getUri().getPath()) FALSE!!!" + NOTIFICATION_PATH + "!=" + dataEvent.getDataItem().getUri().getPath());
                }
            } else {
                Log.i("NotificationUpdateServiceWatch", "DataEvent.TYEP_CHANGED FALSE!!!");
            }
        }//for
    }//DataChanged

    private int notificationId = 1;
    /**
     * A null intent or any other action skips the dismiss and goes straight to the default
     * handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //If DISMISS action entered
        if (intent != null && NOTIFICATION_DISMISS_ACTION.equals(intent.getAction())) {
            dismissNotification();
        }

        Log.i("NotificationUpdateServiceWatch", "onStartcommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    private void dismissNotification() {
      Log.i("NotificationUpdateServiceWatch", "dismissNotification()");
        // Each dismiss creates its own client; the client disconnects itself in onDeleteResult, so
        // nothing here keeps a reference.
        new DismissClient(this).connectClient();
    }
//////////////////////////////////////////////////
private class DismissClient implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    /**
     * Built in the constructor but connected only by connectClient. The calls then run in the
     * order connectClient, onConnected, onResult, onDeleteResult.
     */
    private final GoogleApiClient client;

    public DismissClient(Context ctx) {
        client = new GoogleApiClient.Builder(ctx)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connectClient() {
        client.connect();
    }

    /**
     * Logs a failed delete but disconnects in both cases, so the client is disconnected whenever a
     * result arrives.
     */
    public void onDeleteResult(DataApi.DeleteDataItemsResult dataItemsResult) {
        if (!dataItemsResult.getStatus().isSuccess()) {
            Log.e(TAG, "dismissWearableNotification(): failed to delete DataItem");
        }
        client.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Delete the notification DataItem
        Uri dataItemUri =
                new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(NOTIFICATION_PATH).build();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Deleting Uri: " + dataItemUri.toString());
        }
        // The URI holds only the wear scheme and the /notification path with no node, and the
        // result comes back to onResult on this same object.
        Wearable.DataApi.deleteDataItems(client, dataItemUri).setResultCallback(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure and suspension are only logged; no delete is attempted in either case.
        Log.d(TAG, "onConnectionFailed");

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");

    }

    @Override
    public void onResult(Result result) {
        // The cast holds because this object is registered as a result callback only for the
        // deleteDataItems call.
        onDeleteResult((DataApi.DeleteDataItemsResult) result);

    }
}

}//end of class
