/*
 * Opens the internal transfer screen full screen. Intent extras for the product, lot, package,
 * owner, source and destination locations and warehouse become InternalTransferFragment arguments,
 * and that fragment fills the content container. The activity also holds a bottom sheet list that
 * the content can open through openBottomSheetList. A back press reports RESULT_OK and is first
 * offered to the fragment under the back-listener tag.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.warehouse.adapters.ItemAdapter;
import com.bririzo.merp.ui.warehouse.framents.InternalTransferFragment;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.List;

public class InternalTransferActivity extends ErpBaseUserActivity {
    public static final String TAG = "Internal_Transfer";

    public static final String OWNER_EXTRA = "InternalTransferActivity.OWNER_EXTRA";
    public static final String PRODUCT_ID_EXTRA = "InternalTransferActivity.PRODUCT_ID_EXTRA";
    public static final String SRC_LOCATION_EXTRA = "InternalTransferActivity.SRC_LOCATION_EXTRA";
    public static final String DEST_LOCATION_EXTRA = "InternalTransferActivity.DEST_LOCATION_EXTRA";
    public static final String WAREHOUSE_EXTRA = "InternalTransferActivity.WAREHOUSE_EXTRA";
    public static final String PACKAGE_EXTRA = "InternalTransferActivity.PACKAGE_EXTRA";
    public static final String LOT_ID_EXTRA = "InternalTransferActivity.LOT_ID_EXTRA";

    /**
     * The list, sheet behavior and shadow are set up in onCreate and reused by every
     * openBottomSheetList call.
     */
    private RecyclerView mRecyclerView;
    private BottomSheetBehavior mBehavior;
    private View mShadowView;

    public static Intent newInstance(
            Context context,
            ErpId productId,
            StockLocation destLocation,
            StockLocation srcLocation,
            Warehouse warehouse
    ) {
        Intent i = new Intent(context, InternalTransferActivity.class);
        i.putExtra(InternalTransferActivity.PRODUCT_ID_EXTRA, productId);
        i.putExtra(InternalTransferActivity.DEST_LOCATION_EXTRA, destLocation);
        i.putExtra(InternalTransferActivity.SRC_LOCATION_EXTRA, srcLocation);
        i.putExtra(InternalTransferActivity.WAREHOUSE_EXTRA, warehouse);
        return i;
    }

    public static Intent newInstance(Context context, Warehouse warehouse) {
        Intent i = new Intent(context, InternalTransferActivity.class);
        i.putExtra(InternalTransferActivity.WAREHOUSE_EXTRA, warehouse);
        return i;
    }

    public static Intent newInstance(Context context, StockLocation srcLocation) {
        Intent i = new Intent(context, InternalTransferActivity.class);
        i.putExtra(InternalTransferActivity.SRC_LOCATION_EXTRA, srcLocation);
        return i;
    }

    public static Intent newInstance(Context context, StockLocation srcLocation, ErpId productId) {
        Intent i = new Intent(context, InternalTransferActivity.class);
        i.putExtra(InternalTransferActivity.SRC_LOCATION_EXTRA, srcLocation);
        i.putExtra(InternalTransferActivity.PRODUCT_ID_EXTRA, productId);
        return i;
    }

    /**
     * The lot extra is added only when non-null; onCreate reads a missing key as null anyway.
     */
    public static Intent newInstance(Context context, StockLocation srcLocation, ErpId productId, ErpIdPair lotId) {
        Intent i = newInstance(context, srcLocation, productId);
        if (lotId != null) {
            i.putExtra(InternalTransferActivity.LOT_ID_EXTRA, lotId);
        }
        return i;
    }

    /**
     * Builds on the source-location and product variant. The warehouse is put even when null,
     * while lot, package and owner are added only when present.
     */
    public static Intent newInstance(Context context, StockLocation srcLocation, ErpId productId, ErpIdPair lotId, ErpIdPair packageEntity, Warehouse warehouse, ErpIdPair ownerId) {
        Intent i = newInstance(context, srcLocation, productId);
        if (lotId != null) {
            i.putExtra(InternalTransferActivity.LOT_ID_EXTRA, lotId);
        }
        if (packageEntity != null) {
            i.putExtra(InternalTransferActivity.PACKAGE_EXTRA, packageEntity);
        }
        i.putExtra(InternalTransferActivity.WAREHOUSE_EXTRA, warehouse);
        if (ownerId != null) {
            i.putExtra(InternalTransferActivity.OWNER_EXTRA, ownerId);
        }
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_transfer);

        ErpId productId = (ErpId) getIntent().getSerializableExtra(PRODUCT_ID_EXTRA);
        ErpIdPair lotId = (ErpIdPair) getIntent().getSerializableExtra(LOT_ID_EXTRA);
        ErpIdPair packageEntity = (ErpIdPair) getIntent().getSerializableExtra(PACKAGE_EXTRA);
        ErpIdPair owner = (ErpIdPair) getIntent().getSerializableExtra(OWNER_EXTRA);
        StockLocation srcLocation = (StockLocation) getIntent().getSerializableExtra(SRC_LOCATION_EXTRA);
        StockLocation destLocation = (StockLocation) getIntent().getSerializableExtra(DEST_LOCATION_EXTRA);
        Warehouse warehouse = (Warehouse) getIntent().getSerializableExtra(WAREHOUSE_EXTRA);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        mShadowView = findViewById(R.id.shadowView);

        // Each openBottomSheetList call swaps in a new adapter, and setHasFixedSize lets the list
        // skip relayout when its own size would not change.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The sheet starts hidden and appears only when openBottomSheetList expands it.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Whenever the user starts dragging, the sheet snaps back to expanded, so it
                // cannot be dragged closed. In the code shown it is hidden again only when an item
                // is picked.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Keeps the shadow fully opaque whatever the slide offset.
                mShadowView.setAlpha(1.0f);
            }
        });

        displayTransferLayout(
                productId, lotId, packageEntity, srcLocation, destLocation, warehouse, owner
        );

    }

    /**
     * Each pick hides the sheet first and then passes the picked index to onSelect. The shadow is
     * shown here but not hidden again.
     */
    public void openBottomSheetList(List<String> list, Consumer<Integer> onSelect) {
        ItemAdapter mAdapter = new ItemAdapter(list, i -> {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            onSelect.accept(i);
        });
        mRecyclerView.setAdapter(mAdapter);
        // Stops the list from passing its scroll gestures on to the enclosing bottom sheet.
        mRecyclerView.setNestedScrollingEnabled(false);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mShadowView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The keys mix plain names with prefixed ones and must match what InternalTransferFragment
     * reads. Null values are stored as null.
     */
    private void displayTransferLayout(ErpId productId, ErpIdPair lotId, ErpIdPair packageEntity, StockLocation srcLocation, StockLocation destLocation, Warehouse warehouse, ErpIdPair ownerId) {
        setTitle(getString(R.string.internal_transfer));

        Fragment fragment = new InternalTransferFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", productId);
        args.putSerializable("lot", lotId);
        args.putSerializable("package", packageEntity);
        args.putSerializable("InternalTransferFragment.SRC_LOCATION", srcLocation);
        args.putSerializable("InternalTransferFragment.DEST_LOCATION", destLocation);
        args.putSerializable("InternalTransferFragment.WAREHOUSE", warehouse);
        args.putSerializable("owner", ownerId);
        fragment.setArguments(args);

        // The back-listener tag is the one onBackPressed looks up, so the fragment must keep being
        // added under it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER").commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner starts the camera through this activity, and its result is passed on to the
        // content fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // The screen's scanner starts the camera through this activity; its result is passed on.
        passResultToContent(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER");
        // Set before the fragment is asked, so RESULT_OK is returned whether the fragment keeps
        // the back press or the activity finishes.
        setResult(RESULT_OK);
        // The fragment keeps the back press only if it is a BackListenerFragment, is visible, and
        // returns true. In every other case, including no fragment under the tag, the default back
        // handling runs.
        if (!(fragment instanceof BackListenerFragment && fragment.isVisible() && ((BackListenerFragment) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }

    /**
     * Lets other code change the shadow view, which openBottomSheetList makes visible and nothing
     * in this class hides.
     */
    public View getShadowView() {
        return mShadowView;
    }
}
