/*
 * Edit screen for a single beverage. The beverage arrives as a parcelable in the starting intent,
 * and its values are shown as switchers in a wearable list. An OK click writes the switched
 * numbers back and returns the beverage as the activity result. Start it through getIntent so that
 * the extras onCreate reads are present.
 */
package com.torberia.android.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;

import com.torberia.android.R;
import com.torberia.android.adapter.ValueSwitcherAdapter;
import com.torberia.android.model.ValueSwitcher;
import com.torberia.android.shared.model.SharedBeverage;

import java.util.List;

public class ChangeBeverageActivity extends Activity implements ValueSwitcherAdapter.OnOKClickListener {

    public final static String BASIC_TAG = ChangeBeverageActivity.class.getName();

    /**
     * The same key carries the incoming extra and the returned result, so the caller reads the
     * edited beverage under it.
     */
    public final static String BUNDLE_BEVERAGE = "beverage";

    private SharedBeverage mBev;

    private WearableListView wlv;

    private ValueSwitcherAdapter mAdapter;

    // *******************************************************************************************
    // region Create
    public static Intent getIntent(Context context, SharedBeverage bev) {
        Intent intent = new Intent(context, ChangeBeverageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_BEVERAGE, bev);
        intent.putExtras(bundle);
        return intent;
    }
    // region Activity life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_beverage);

        // Order matters: setAdapter needs mBev from initExtras and wlv from initUI.
        initExtras();
        initUI();

        setAdapter();
    }

    // endregion Activity life cycle
    // *******************************************************************************************
    // region Initialization

    private void initExtras() {
        // Relies on the extras set by getIntent; without them getExtras returns null.
        mBev = getIntent().getExtras().getParcelable(BUNDLE_BEVERAGE);
    }

    private void initUI() {
        wlv = (WearableListView) findViewById(R.id.wlv_activity_change_beverage);
    }

    private void setAdapter() {
        mAdapter = new ValueSwitcherAdapter(this, ValueSwitcher.fromBeverage(this, mBev), this);

        wlv.setAdapter(mAdapter);
    }

    // endregion Initialization
    // *******************************************************************************************
    // region Callback

    @Override
    public void onOKClick() {
        List<ValueSwitcher> items = mAdapter.getAll();
        // Undoes the scaling in fromBeverage, so a switched 12 is stored as 0.12; position 0 is
        // alcohol and position 1 is fluid.
        mBev.setPercentAlc(items.get(0).getCurrentValue() / 100);
        mBev.setFluidValue(items.get(1).getCurrentValue());
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_BEVERAGE, mBev);
        returnIntent.putExtras(bundle);
        // The edited beverage goes back under BUNDLE_BEVERAGE with result code 1001, then the
        // screen closes.
        setResult(1001, returnIntent);
        finish();
    }

    // endregion Callback
}
