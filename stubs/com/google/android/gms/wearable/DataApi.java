// Stand-in for Google Play services wearable (library not served here): plays the Data Layer
// link between phone and watch on ONE device. Items are kept in a process-wide map by path,
// and each change is delivered to the app's own WearableListenerService subclass (the service
// declaring the action DATA_CHANGED) with startService.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataApi {
    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String EXTRA_TYPE = "com.google.android.gms.wearable.EXTRA_TYPE";
    static final String EXTRA_PATH = "com.google.android.gms.wearable.EXTRA_PATH";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.EXTRA_DATA";
    private static final String TAG = "DataApiStandIn";
    private static final int SUCCESS = 0;

    private static final Map<String, DataItem> items = new HashMap<String, DataItem>();

    /**
     * This carries no count here, while the Play services result also gives the number of items
     * deleted.
     */
    public static class DeleteDataItemsResult implements Result {
        private final Status status;

        DeleteDataItemsResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    DataApi() {
    }

    /**
     * This returns a plain Status here, while Play services returns a DataItemResult holding the
     * stored item.
     */
    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.getPath(), request.getData());
        synchronized (items) {
            items.put(request.getPath(), item);
        }
        // Every put is delivered as a change here, even when the data is unchanged, while Play
        // services reports an item only when its data changed.
        deliver(client.getContext(), DataEvent.TYPE_CHANGED, item);
        return new PendingResult<Status>(new Status(SUCCESS));
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataItem item;
        synchronized (items) {
            item = items.remove(uri.getPath());
        }
        if (item != null) {
            deliver(client.getContext(), DataEvent.TYPE_DELETED, item);
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult(new Status(SUCCESS)));
    }

    private static void deliver(Context context, int type, DataItem item) {
        Intent query = new Intent(ACTION_DATA_CHANGED).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            Intent intent = new Intent(ACTION_DATA_CHANGED)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_PATH, item.getUri().getPath())
                    .putExtra(EXTRA_DATA, item.getData());
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                Log.w(TAG, "cannot start " + info.serviceInfo.name, e);
            } catch (SecurityException e) {
                Log.w(TAG, "cannot start " + info.serviceInfo.name, e);
            }
        }
    }
}
