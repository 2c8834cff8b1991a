package com.torberia.android.fragment.abstracts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.R;
import com.torberia.android.util.LogUtil;

/**
 * An abstract fragment class that performs that work of connecting and disconnecting from all Google Api.
 * <p/>
 * This class can be extended by a subclass to perform interactions with Google Api.
 *
 */
public abstract class AGoogleApiClientFragment extends AAnalyticsFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /* Base TAG for the method TAGs */
    private static final String BASIC_TAG = AGoogleApiClientFragment.class.getName();
    /**
     * Created in onActivityCreated, connected in every onStart and disconnected in onStop; it is
     * null before onActivityCreated.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built after super so mAnalytics exists, and before onStart so connect() has a client to
        // use.
        mGoogleApiClient = buildGoogleApiClient();
    }

    private GoogleApiClient buildGoogleApiClient() {
        final String TAG = PathUtil.buildPath(new String[]{BASIC_TAG, "buildGoogleApiClient"});
        LogUtil.log(Log.INFO, TAG, "is called");
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        // The subclass hooks decide what the client talks to: one Api, optional options and
        // optional scopes.
        Api api = getApi();
        Api.ApiOptions.HasOptions options = getOptions();
        // A null from getOptions means the Api is added without options.
        if (options != null) {
            builder.addApi(api, options);
        } else {
            builder.addApi(api);
        }
        Scope[] scopes = getScopes();
        // A null array adds no scopes, the same as an empty one.
        if (scopes != null) {
            for (Scope scope : scopes) {
                builder.addScope(scope);
            }
        }
        return builder.build();
    }

    /**
     * Called when the {@code Fragment} is starting.
     *
     * <p>Now connecting to all Google Api.</p>
     */
    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start; callbacks arrive through this fragment's ConnectionCallbacks
        // and OnConnectionFailedListener.
        mGoogleApiClient.connect();
    }

    /**
     * Called when the {@code Fragment} is stopping.
     *
     * <p>Now disconnecting from all Google Api.</p>
     */
    @Override
    public void onStop() {
        super.onStop();
        // Disconnects an established connection, and cancels one that is still connecting.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Any suspension cause leads to the same immediate reconnect; the cause code is not checked.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Try to connect again by the mGoogleApiClient instance
        mGoogleApiClient.connect();
    }

    /**
     * Shows a {@link Dialog} for an error that can be later resolved in {@link android.app.Activity#onActivityResult(int, int, Intent)}.
     * <p/>
     * If Google Play Services is available to fix the problem, that service dialog can be displayed. Otherwise another
     * simple error {@code Dialog} can be shown with a close {@code Button}.
     *
     * @param errorCode   the error code given by {@link GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)}
     * @param requestCode the code used when starting {@code Intent} by {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *                    for resolving the error
     */
    protected void showErrorDialog(final int errorCode, final int requestCode, final DialogInterface.OnCancelListener onCancelListener) {
        final String TAG = PathUtil.buildPath(new String[]{BASIC_TAG, "showErrorDialog"});
        final Activity activity = getActivity();
        // Nothing is shown once the fragment is detached or has no activity, and onCancelListener
        // is not called either.
        if (!isDetached() && activity != null) {
            // Google Play services was not available for some reason
            Dialog dialog;
            // Recoverable errors get the Play services dialog, which can start a resolution
            // reported back with requestCode.
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity,
                        requestCode, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the Play services dialog is logged and forwarded to the
                        // caller's listener, which may be null.
                        LogUtil.log(Log.ERROR, TAG, "Google Play services resolution cancelled");
                        if (onCancelListener != null) {
                            onCancelListener.onCancel(dialog);
                        }
                    }
                });
            } else {
                // Unrecoverable errors get a plain message with a single close button.
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.play_services_error)
                        .setPositiveButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogUtil.log(Log.ERROR, TAG,
                                                "Google Play services error could not be resolved: " + errorCode);
                                        // Pressing close is reported to the caller as a cancel,
                                        // with this dialog.
                                        if (onCancelListener != null) {
                                            onCancelListener.onCancel(dialog);
                                        }
                                    }
                                }).create();
            }
            dialog.show();
        }
    }

    /**
     * Returns {@code true} when successfully connected to the Google Api. Otherwise {@code false} returned.
     *
     * @return the connection state, {@code true} if connected. Otherwise {@code false} returned
     */
    public boolean isConnected() {
        // Throws NullPointerException if called before onActivityCreated has built the client.
        return mGoogleApiClient.isConnected();
    }

    /**
     * Returns the {@link com.google.android.gms.common.api.GoogleApiClient} instance.
     *
     * @return the {@code GoogleApiClient} object
     */
    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Must supply the Api the client is built for.
     */
    protected abstract Api getApi();

    /**
     * Return null to add the Api without options.
     */
    protected abstract <O extends Api.ApiOptions.HasOptions> O getOptions();

    /**
     * Return null or an empty array to request no extra scopes.
     */
    protected abstract Scope[] getScopes();
}
