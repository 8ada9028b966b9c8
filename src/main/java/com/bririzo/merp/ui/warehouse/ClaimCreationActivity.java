package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayoutMediator;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentClaimCreationBinding;
import com.bririzo.merp.databinding.FragmentClaimInfoBinding;
import com.bririzo.merp.databinding.FragmentProductReturnsBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.ClaimLinesRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.ClaimLine;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One return claim: its details and its product returns on two tabs. Without a claim the invoice
 * to claim against is chosen first, and the claim is created for it.
 */
public class ClaimCreationActivity extends ErpBaseUserActivity {

    private static final String EXTRA_CLAIM = "ClaimCreationActivity.EXTRA_CLAIM";

    private FragmentClaimCreationBinding binding;
    private Claim mClaim;
    private List<ClaimLine> mLines = new ArrayList<>();

    public static Intent newInstance(Context context, Claim claim) {
        Intent intent = new Intent(context, ClaimCreationActivity.class);
        intent.putExtra(EXTRA_CLAIM, claim);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        binding = FragmentClaimCreationBinding.inflate(getLayoutInflater(), (FrameLayout) findViewById(R.id.id_content), true);
        setTitle(R.string.returns_menu);

        binding.pager.setAdapter(new PagesAdapter());
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, position) ->
                tab.setText(position == 0 ? R.string.title_details : R.string.returns_menu)).attach();
        binding.btnInvoice.setOnClickListener(v -> chooseInvoice());
        binding.scanButton.setOnClickListener(v -> chooseInvoice());

        mClaim = (Claim) getIntent().getSerializableExtra(EXTRA_CLAIM);
        if (mClaim != null) {
            showClaim();
        } else {
            binding.loadingView.stopLoading();
            binding.claimLayout.setVisibility(View.GONE);
            binding.scanLayout.setVisibility(View.VISIBLE);
        }
    }

    private String getInvoiceModel() {
        return ErpService.getInstance().isV13AndHigher() ? "account.move" : "account.invoice";
    }

    private void chooseInvoice() {
        ModelPickerDialogFragment.newInstance(getInvoiceModel())
                .setSinglePickerListener(this::createClaim)
                .show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * The claim is named after the invoice and made for the invoice's partner, both read from the
     * picked invoice; RESULT_OK tells the list to reload.
     */
    private void createClaim(ErpRecord picked) {
        binding.loadingView.startLoading();
        ErpService.getInstance().getDataService().loadModelData(getInvoiceModel(), Collections.singleton(picked.getId()),
                ErpRecord.fields("name", "partner_id"), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse invoices) {
                        createClaimFor(invoices.getResult().get(0));
                    }

                    @Override
                    public void onFail(ErpBaseResponse failed) {
                        binding.loadingView.stopLoading(true);
                    }
                });
    }

    private void createClaimFor(ErpRecord invoice) {
        ErpRecord claim = new ErpRecord();
        claim.put("name", invoice.getName());
        claim.put("invoice_id", invoice.getId());
        ErpIdPair partner = invoice.getErpIdPair("partner_id");
        if (partner != null) {
            claim.put("partner_id", partner.getKey());
        }
        ErpService.getInstance().getDataService().createModel(claim, "crm.claim", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                setResult(RESULT_OK);
                ErpService.getInstance().getDataService().loadModelData("crm.claim", Collections.singleton(response.getResult()),
                        Claim.fields(Claim.FIELDS), new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse claims) {
                                mClaim = new Claim(claims.getResult().get(0));
                                showClaim();
                            }

                            @Override
                            public void onFail(ErpBaseResponse failed) {
                                binding.loadingView.stopLoading(true);
                            }
                        });
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                binding.loadingView.stopLoading();
            }
        });
    }

    private void showClaim() {
        setTitle(mClaim.getCode());
        binding.scanLayout.setVisibility(View.GONE);
        binding.claimLayout.setVisibility(View.VISIBLE);
        binding.pager.getAdapter().notifyDataSetChanged();
        loadLines();
    }

    private void loadLines() {
        binding.loadingView.startLoading();
        ErpService.getInstance().getDataService().loadSearchData("claim.line", null, null,
                OEDomain.create(OEDomain.eq("claim_id", mClaim.getId())), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        binding.loadingView.stopLoading();
                        mLines = ValueHelper.convertRecords(response.getResult().getRecords(), ClaimLine::new);
                        binding.pager.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        binding.loadingView.stopLoading(true);
                    }
                }, true);
    }

    private void bindInfo(FragmentClaimInfoBinding info) {
        if (mClaim == null) {
            return;
        }
        info.tvDocument.setText(mClaim.getName());
        info.tvPartner.setText(mClaim.getPartner() != null ? mClaim.getPartner().getValue() : "");
        info.tvResponsible.setText(mClaim.getResponsible() != null ? mClaim.getResponsible().getValue() : "");
        info.tvDate.setText(mClaim.getDateValue("date") != null
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mClaim.getDateValue("date")) : "");
        ErpIdPair stage = mClaim.getErpIdPair("stage_id");
        info.tvStage.setText(stage != null ? stage.getValue() : "");
        ErpIdPair warehouse = mClaim.getErpIdPair("warehouse_id");
        info.tvWarehouse.setText(warehouse != null ? warehouse.getValue() : "");
        info.tvEmail.setText(mClaim.getStringValue("email_from"));
        info.tvPhone.setText(mClaim.getStringValue("partner_phone"));
        ErpIdPair address = mClaim.getErpIdPair("delivery_address_id");
        info.tvAddress.setText(address != null ? address.getValue() : "");
        info.btnNewProductReturn.setOnClickListener(v -> binding.pager.setCurrentItem(1));
    }

    /**
     * Page 0 is the claim's details, page 1 its product returns.
     */
    private class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = viewType == 0
                    ? FragmentClaimInfoBinding.inflate(getLayoutInflater(), parent, false).getRoot()
                    : FragmentProductReturnsBinding.inflate(getLayoutInflater(), parent, false).getRoot();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                bindInfo(FragmentClaimInfoBinding.bind(holder.itemView));
            } else {
                RecyclerView list = FragmentProductReturnsBinding.bind(holder.itemView).list;
                list.setLayoutManager(new LinearLayoutManager(ClaimCreationActivity.this));
                list.setAdapter(new ClaimLinesRecyclerAdapter(ClaimCreationActivity.this, mLines));
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
