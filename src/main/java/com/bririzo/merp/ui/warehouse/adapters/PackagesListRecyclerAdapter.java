/*
 * Shows package levels as cards, each with its name and a done checkbox. Tapping the checkbox
 * sends an update of the level's is_done field to the server with the new checked state.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;

import java.util.List;

public class PackagesListRecyclerAdapter extends RecyclerView.Adapter<PackagesListRecyclerAdapter.ViewHolder> {
    private List<ErpRecord> mPackageLevels;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mPackageName;
        private CheckBox mCheckBoxDone;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckBoxDone = itemView.findViewById(R.id.id_done);
            mPackageName = itemView.findViewById(R.id.id_package_name);
            // The position is read when the click happens, not when the holder is created, so a
            // recycled holder updates the record it currently shows.
            mCheckBoxDone.setOnClickListener((view) ->
                    onClickCheckBoxDone(new StockPackageLevel(mPackageLevels.get(getAdapterPosition())), mCheckBoxDone.isChecked()));
        }

        @Override
        public void onClick(View view) {

        }
    }

    public PackagesListRecyclerAdapter(List<ErpRecord> packageLevels) {
        mPackageLevels = packageLevels;
    }

    public List<ErpRecord> getData() {
        return mPackageLevels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ErpRecord packageLevel = mPackageLevels.get(position);
        // Each bind wraps the raw record in a new StockPackageLevel to read its package and done
        // flag.
        StockPackageLevel stockPackageLevel = new StockPackageLevel(packageLevel);
        holder.mPackageName.setText(stockPackageLevel.getPackage().getValue());
        holder.mCheckBoxDone.setChecked(stockPackageLevel.isDone());
    }

    @Override
    public int getItemCount() {
        return mPackageLevels.size();
    }

    /**
     * Sends an update record holding only is_done set to the checkbox state, keyed by the level's
     * id and model, with no callback. It also flips is_done on the object passed in.
     */
    public void onClickCheckBoxDone(ErpRecord packageLevel, boolean isChecked) {
        ErpRecord packageLevels = new ErpRecord();
        packageLevel.put("is_done", !packageLevel.getBooleanValue("is_done"));
        packageLevels.put("is_done", isChecked);

        ErpService.getInstance().getDataService().updateModel(packageLevels, packageLevel.getId(), StockPackageLevel.getModel(), null);
    }
}
