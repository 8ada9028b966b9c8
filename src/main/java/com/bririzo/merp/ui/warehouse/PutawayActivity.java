package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.adapters.ItemAdapter;
import com.bririzo.merp.ui.warehouse.framents.PutawayFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import java.util.List;

/**
 * Hosts the putaway screen together with a bottom-sheet list that it opens through
 * openBottomSheetList to choose a warehouse.
 */
public class PutawayActivity extends WarehouseBaseActivity {

    private RecyclerView mRecyclerView;
    private BottomSheetBehavior mBehavior;
    private View mShadowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_transfer);
        setTitle(R.string.title_putaway);

        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The sheet starts hidden and is shown only by openBottomSheetList.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A drag snaps the sheet back, so it hides only once an item is picked.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                mShadowView.setAlpha(1.0f);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new PutawayFragment(), null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * On a tap the sheet and its shadow are hidden before the index reaches onSelect.
     */
    public void openBottomSheetList(List<String> list, Consumer<Integer> onSelect) {
        mRecyclerView.setAdapter(new ItemAdapter(list, i -> {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mShadowView.setVisibility(View.GONE);
            onSelect.accept(i);
        }));
        mRecyclerView.setNestedScrollingEnabled(false);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mShadowView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.PUTAWAY));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the screens open through this activity answers here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
