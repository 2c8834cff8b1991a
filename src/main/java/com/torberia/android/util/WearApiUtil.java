/*
 * Builds Wearable data-layer put requests and sends the beverage list from a background task. The
 * user state is written under one fixed path, and each beverage is written under a path that ends
 * in its list index. sendBeveragesInBackground puts the items one at a time in a WorkerTask and
 * waits for each. It stops at the first failed put and passes that result on; null means every put
 * succeeded.
 */
package com.torberia.android.util;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.task.WorkerTask;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.model.SharedBeverage;

import java.util.List;

public class WearApiUtil {

    public static PutDataRequest getUserStateRequest(boolean isUserLogged) {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/user_state");
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putBoolean("is_user_logged", isUserLogged);
        return dataMapRequest.asPutDataRequest();
    }

    public static PutDataRequest getBeverageRequest(SharedBeverage beverage, int id) {
        // Including the index makes each beverage its own data item, so sending the same index
        // again overwrites that item.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/beverage/" + String.valueOf(id));
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putAll(DataMap.fromBundle(beverage.toBundle()));
        return dataMapRequest.asPutDataRequest();
    }

    public static void sendBeveragesInBackground(final Context context, final GoogleApiClient googleApiClient,
                                                 final List<Beverage> beverages,
                                                 OnStartListener onStartListener,
                                                 OnEndListener<DataApi.DataItemResult> onEndListener) {
        WorkerTask<DataApi.DataItemResult> workerTask = new WorkerTask<>(
                context, new WorkerTask.Worker<DataApi.DataItemResult>() {
            @Override
            public DataApi.DataItemResult doWork() {
                int size = beverages.size();
                // Each await blocks the worker until that put finishes, so items are written in
                // list order, and index i serves as both the shared id and the path suffix.
                for (int i = 0; i < size; i++) {
                    DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(
                            googleApiClient, WearApiUtil.getBeverageRequest(
                                    beverages.get(i).toSharedBeverage(i), i)).await();
                    if (!dataItemResult.getStatus().isSuccess()) {
                        return dataItemResult;
                    }
                }
                // An empty list also reaches this line, so it reports success.
                return null;
            }
        }, onStartListener, onEndListener);
        workerTask.execute();
    }

}
