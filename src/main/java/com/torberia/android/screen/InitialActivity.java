/*
 * Main watch screen that lists beverages kept by a connected node and sends a chosen one back to
 * it. A GoogleApiClient for the Wearable API connects in onStart and disconnects in onStop. Once
 * connected, the screen registers as a data listener, takes the first connected node and reads
 * that node's /user_state item. A logged-in state loads the /beverage items on a WorkerTask and
 * rebuilds the pager adapter, while a logged-out state rebuilds it with a null list. Later data
 * events update the login state or replace single beverages in place.
 */
package com.torberia.android.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.task.WorkerTask;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.adapter.GridPagerBevsAdapter;
import com.torberia.android.fragment.InformFragment;
import com.torberia.android.interfaces.OnBeverageSelectedListener;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.model.SharedBeverage;

import java.util.ArrayList;
import java.util.List;

public class InitialActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        OnBeverageSelectedListener {

    /**
     * Duration, in seconds, passed to the inform fragment.
     */
    private static final int CONFIRMATION_DISMISS_SECONDS = 3;

    public final static String BASIC_TAG = InitialActivity.class.getName();

    /**
     * Built in onCreate and connected in onStart; the node, data and message calls below go
     * through it.
     */
    private GoogleApiClient mGoogleApiClient;

    private GridViewPager gvp;
    /**
     * Null until a logged-in load finishes, and again after logout. It is replaced whole by
     * handleUserStateChanged, edited in place by onDataChanged, and kept in ascending beverage
     * index order.
     */
    private List<SharedBeverage> mBevs;
    private GridPagerBevsAdapter mBevsAdapter;

    /**
     * Created along with the activity, so posted runnables run on its thread; onDataChanged uses
     * it to refresh the adapter.
     */
    private Handler mHandler = new Handler();
    // *******************************************************************************************
    // region Create
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, InitialActivity.class);
        // Lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // region Activity life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        initVariables();
        initUI();

        // The first build runs with mBevs still null, the same page a logged-out state shows,
        // until onConnected has read the login state.
        setAdapter();
    }

    // endregion Activity life cycle

    // region GoogleApi life cycle

    @Override
    public void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected or onConnectionFailed follows.
        mGoogleApiClient.connect();
    }

    // Disconnect from the data layer when the Activity stops
    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed only while connected, matching where onConnected added it.
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    // endregion GoogleApi life cycle

    // endregion Create
    // *******************************************************************************************
    // region Initialization

    private void initVariables() {
        mGoogleApiClient = buildGoogleApiClient();
    }

    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
    }

    private void initUI() {
        gvp = (GridViewPager) findViewById(R.id.gvp_initial);
    }

    // endregion Initialization
    // *******************************************************************************************
    // region Callback

    @Override
    public void onConnected(Bundle bundle) {
        final String TAG = PathUtil.buildPath(BASIC_TAG, "onConnected");
        // Registered before the first read, so changes made after connecting are also delivered to
        // onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        getConnectedNode(new OnEndListener<Node>() {
            @Override
            public void onEndListener(Node node) {
                // Without a node nothing is read, and the screen keeps its current state.
                if (node != null) {
                    Log.i(TAG, "successfully got attached node: " + node.getId());
                    // Addresses the item that this node wrote at /user_state.
                    Uri uri = new Uri.Builder()
                            .scheme("wear")
                            .authority(node.getId())
                            .path("/user_state")
                            .build();
                    Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
                            .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                @Override
                                public void onResult(DataApi.DataItemResult dataItemResult) {
                                    if (dataItemResult.getStatus().isSuccess()) {
                                        Log.i(TAG, "successfully received user data");
                                        handleUserStateChanged(dataItemResult.getDataItem());
                                    } else {
                                        Log.e(TAG, "failed to receive user data: " + dataItemResult.getStatus().getStatusMessage());
                                        // A failed read is treated as logged out.
                                        handleUserStateChanged(false, null);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Takes the first of the connected nodes. A failed query or an empty list passes null, so each
     * caller must handle a missing node.
     */
    private void getConnectedNode(final OnEndListener<Node> onEndListener) {
        final String TAG = PathUtil.buildPath(BASIC_TAG, "getConnectedNode");
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        Node res = null;
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            List<Node> nodes = getConnectedNodesResult.getNodes();
                            if (!TypeUtil.isListEmpty(nodes)) {
                                res = nodes.get(0);
                            } else {
                                Log.e(TAG, "no nodes attached!");
                            }
                        } else {
                            Log.e(TAG, "can't get connected node: " +
                                    getConnectedNodesResult.getStatus().getStatusMessage());
                        }
                        // The listener is optional; when it is null the lookup result is dropped.
                        if (onEndListener != null) {
                            onEndListener.onEndListener(res);
                        }
                    }
                });
    }

    /**
     * Reads the login flag from the item's data map and keeps the item's authority, the node that
     * wrote it, so beverages are later read from that same node. A null item counts as logged out.
     */
    private void handleUserStateChanged(DataItem dataItem) {
        final String TAG = PathUtil.buildPath(BASIC_TAG, "handleUserStateChanged(dataItem)");
        if (dataItem != null) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
            handleUserStateChanged(dataMapItem.getDataMap().getBoolean("is_user_logged"), dataItem.getUri().getAuthority());
        } else {
            handleUserStateChanged(false, null);
        }
    }

    private void handleUserStateChanged(boolean isLogged, String nodeId) {
        final String TAG = PathUtil.buildPath(BASIC_TAG, "handleUserStateChanged(isLogged)");
        Log.i(TAG, "user is logged: " + isLogged);
        // A logged-in state loads the beverages; a logged-out one brings back the message page.
        if (isLogged) {
            // Loads from the same node as the login flag. The result replaces mBevs whole, and the
            // adapter is rebuilt rather than notified, so the pager sees the new list.
            getSharedBeverages(nodeId, null, new OnEndListener<List<SharedBeverage>>() {
                @Override
                public void onEndListener(List<SharedBeverage> bevs) {
                    for (SharedBeverage bev : bevs) {
                        Log.i(TAG, String.format("%s, %s", bev.getIndex(), getString(bev.getType().getStringResId())));
                    }
                    mBevs = bevs;
                    setAdapter();
                }
            });
        } else {
            // Dropping the list makes setAdapter show the logged-out page, and makes onDataChanged
            // ignore beverage updates.
            mBevs = null;
            setAdapter();
        }
    }

    /**
     * Reads one item per BeverageType value, at /beverage/0 up to /beverage/(count - 1); with four
     * types it asks for 0, 1, 2 and 3. Each await blocks, which is why the loop runs inside the
     * worker. Failed or absent items are skipped, so the list stays in ascending index order but
     * can be shorter than the type count.
     */
    private void getSharedBeverages(final String nodeId, final OnStartListener onStartListener, final OnEndListener<List<SharedBeverage>> onEndListener) {
        new WorkerTask<>(this, new WorkerTask.Worker<List<SharedBeverage>>() {
            @Override
            public List<SharedBeverage> doWork() {
                List<SharedBeverage> res = new ArrayList<>();
                int z = BeverageType.values().length;
                for (int i = 0; i < z; i++) {
                    Uri uri = new Uri.Builder()
                            .scheme("wear")
                            .authority(nodeId)
                            .path("/beverage")
                            .appendPath(String.valueOf(i))
                            .build();
                    // A blocking read, which must not run on the main thread; here it runs inside
                    // doWork.
                    DataApi.DataItemResult dataItemResult = Wearable.DataApi.getDataItem(mGoogleApiClient, uri).await();
                    if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
                        res.add(convertToSharedBeverage(dataItemResult.getDataItem()));
                    }
                }
                return res;
            }
        }, onStartListener, onEndListener).execute();
    }

    private SharedBeverage convertToSharedBeverage(DataItem dataItem) {
        PathUtil.buildPath(BASIC_TAG, "convertToSharedBeverage");
        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
        // Turns the data map into a Bundle for the SharedBeverage constructor, the reverse of the
        // bev.toBundle path used in onBeverageSelect.
        return new SharedBeverage(dataMapItem.getDataMap().toBundle());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once after a suspension; onConnected then registers the listener again and
        // rereads the login state.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        final String TAG = PathUtil.buildPath(BASIC_TAG,"onDataChanged");
        // Freezing copies the events, so the buffer can be closed before they are processed.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.close();
        for (DataEvent event : events) {
            DataItem item = event.getDataItem();
            if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.i(TAG, "DataItem deleted: " + item.getUri());
            } else if (event.getType() == DataEvent.TYPE_CHANGED) {
                Log.i(TAG, "DataItem changed: " + item.getUri());
            }
            // A changed /user_state item is parsed the same way as the initial read; a deleted one
            // means logged out.
            if (item.getUri().getPath().equals("/user_state")) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    handleUserStateChanged(item);
                } else if (event.getType() == DataEvent.TYPE_DELETED) {
                    handleUserStateChanged(false, null);
                }
            } else if (item.getUri().getPath().matches("/beverage/.+")) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    SharedBeverage bev = convertToSharedBeverage(event.getDataItem());
                    // Updates that arrive while logged out or before the first load are dropped;
                    // the next full load reads the current items anyway.
                    if (mBevs != null) {
                        // Items missing at load leave the list shorter, so the entry is found by
                        // its index, not by its position.
                        int pos = 0;
                        // Stops at the first entry whose index is not below the update's index.
                        // With indexes [0, 2, 3], an update for 2 stops at position 1, replaces
                        // that entry and keeps [0, 2, 3]. An update for 1 also stops at position 1
                        // but inserts, giving [0, 1, 2, 3].
                        while (pos < mBevs.size() && mBevs.get(pos).getIndex() < bev.getIndex()) {
                            pos++;
                        }
                        if (pos < mBevs.size() && mBevs.get(pos).getIndex() == bev.getIndex()) {
                            mBevs.remove(pos);
                        }
                        mBevs.add(pos, bev);
                        // The adapter refresh is posted through mHandler so it runs on the
                        // activity's thread.
                        if (mBevsAdapter != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBevsAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    // endregion Callback
    // *******************************************************************************************
    // region Private functions

    private void setAdapter() {
        // Builds a fresh adapter around the current list on each call; it needs gvp from initUI,
        // so it can only run after that step of onCreate.
        mBevsAdapter = new GridPagerBevsAdapter(this, getFragmentManager(), mBevs);
        gvp.setAdapter(mBevsAdapter);
    }

    // endregion Private functions

    @Override
    public void onBeverageSelect(final SharedBeverage bev) {
        final String TAG = PathUtil.buildPath(BASIC_TAG, "onBeverageSelect");
        Log.i(TAG, String.format("percentAlc: %s, fluidValue: %s, type: %s", bev.getPercentAlc(), bev.getFluidValue(), bev.getType().name()));
        // Without a connection no node lookup or send is tried, and the failure notice shows at
        // once.
        if (!mGoogleApiClient.isConnected()) {
            showFailedMessage();
        } else {
            getConnectedNode(new OnEndListener<Node>() {
                @Override
                public void onEndListener(Node node) {
                    if (node != null) {
                        // The beverage travels as its Bundle turned into a serialized DataMap,
                        // sent to /add_beverage_from_wear on the first connected node. The
                        // receiver must decode it the same way.
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/add_beverage_from_wear", DataMap.fromBundle(bev.toBundle()).toByteArray())
                                .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                    @Override
                                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                        if (sendMessageResult.getStatus().isSuccess()) {
                                            // After a successful send, the pager returns to its
                                            // first page before the confirmation shows.
                                            gvp.setCurrentItem(0, 0);
                                            showConfirmationMessage();
                                        } else {
                                            showFailedMessage();
                                        }
                                    }
                                });
                    } else {
                        showFailedMessage();
                    }
                }
            });
        }
    }

    private void showConfirmationMessage() {
        // The confirmation and failure notices differ only in colour and text; both last
        // CONFIRMATION_DISMISS_SECONDS.
        InformFragment.showFragment(getFragmentManager(), CONFIRMATION_DISMISS_SECONDS, android.R.color.holo_green_dark, -1, getString(R.string.tv_ok_strong));
    }

    private void showFailedMessage() {
        InformFragment.showFragment(getFragmentManager(), CONFIRMATION_DISMISS_SECONDS, android.R.color.holo_red_dark, -1, getString(R.string.tv_failed));
    }
}
