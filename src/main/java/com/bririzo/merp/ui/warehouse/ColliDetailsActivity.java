package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.ColliDetailsFragment;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

public class ColliDetailsActivity extends WarehouseBaseActivity {
    private static final String EXTRA_PICKING = "ColliDetailsActivity.EXTRA_PICKING";

    /**
     * The picking travels as a Serializable extra under EXTRA_PICKING, and onCreate reads it back
     * with the same key and cast.
     */
    public static Intent newInstance(Context context, StockPicking picking) {
        Intent intent = new Intent(context, ColliDetailsActivity.class);
        intent.putExtra(ColliDetailsActivity.EXTRA_PICKING, picking);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_colli_details);

        // Without this extra the cast yields null and the next line throws, so start this screen
        // through newInstance.
        StockPicking picking = (StockPicking) getIntent().getSerializableExtra(EXTRA_PICKING);
        setTitle(picking.getReference());
        setActionBarSubTitle("");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, ColliDetailsFragment.newInstance(picking.getId()), null)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears any items added earlier. Returning true still shows a menu, but an empty one.
        menu.clear();
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back first unwinds fragments pushed on the back stack. Only when none are left does it
        // finish and report RESULT_OK.
        if(fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
        }else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
