/*
 * Shows one return claim or, when started without one, lets the user pick an invoice and creates a
 * crm.claim for it. The create path is a chain of callbacks: createClaim reads the invoice's name
 * and partner, createClaimFor creates the claim and reads it back with Claim.FIELDS, and showClaim
 * swaps the invoice prompt for the two-tab pager and calls loadLines. mClaim and mLines are the
 * shared state. PagesAdapter reads both on every bind, draftLines appends drafted lines to mLines,
 * and saveLines creates the unsaved ones before loadLines replaces the list with the server's.
 * Each change to this state is followed by notifyDataSetChanged so both pages rebind.
 */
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
import com.bririzo.merp.remote.dto.response.model.ErpId;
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

    /**
     * Key of the Claim extra; when it is absent or null, onCreate shows the invoice prompt instead
     * of a claim.
     */
    private static final String EXTRA_CLAIM = "ClaimCreationActivity.EXTRA_CLAIM";

    private FragmentClaimCreationBinding binding;
    /**
     * Null until a claim is passed in or created; bindInfo skips binding while it is null.
     */
    private Claim mClaim;
    /**
     * The lines on the Returns tab: saved lines carry an id, drafted ones have none until
     * saveLines creates them. loadLines replaces the whole list object, so the Returns page must
     * rebind to pick up the new one.
     */
    private List<ClaimLine> mLines = new ArrayList<>();

    /**
     * The claim travels as a Serializable extra; a null claim opens the invoice prompt.
     */
    public static Intent newInstance(Context context, Claim claim) {
        Intent intent = new Intent(context, ClaimCreationActivity.class);
        intent.putExtra(EXTRA_CLAIM, claim);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the transfer layout and hides its loading view; the claim binding, which has its
        // own loading view, is inflated into that layout's content frame and attached at once.
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        binding = FragmentClaimCreationBinding.inflate(getLayoutInflater(), (FrameLayout) findViewById(R.id.id_content), true);
        setTitle(R.string.returns_menu);

        // The adapter is set before any claim is known, so its pages can bind early; bindInfo
        // returns while mClaim is null.
        binding.pager.setAdapter(new PagesAdapter());
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, position) ->
                tab.setText(position == 0 ? R.string.title_details : R.string.returns_menu)).attach();
        // Both buttons open the same invoice picker.
        binding.btnInvoice.setOnClickListener(v -> chooseInvoice());
        binding.scanButton.setOnClickListener(v -> chooseInvoice());

        mClaim = (Claim) getIntent().getSerializableExtra(EXTRA_CLAIM);
        // Without a claim, only the invoice prompt shows, and nothing loads until an invoice is
        // picked.
        if (mClaim != null) {
            showClaim();
        } else {
            binding.loadingView.stopLoading();
            binding.claimLayout.setVisibility(View.GONE);
            binding.scanLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Servers from v13 on keep invoices in account.move, older ones in account.invoice; draftLines
     * appends ".line" to get the matching line model, account.move.line or account.invoice.line.
     */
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
        // Reads back just name and partner_id for the one picked id, so the result holds a single
        // record, taken as get(0).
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

    /**
     * Builds the new claim's values: the invoice's name as the claim name, its id as invoice_id,
     * and the partner's key only when the invoice has a partner.
     */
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
                // Set as soon as the claim exists, before it is read back, so the caller sees
                // RESULT_OK even if the read below fails.
                setResult(RESULT_OK);
                // The create call returns only the new id; the claim is read again with
                // Claim.FIELDS so showClaim and bindInfo have its code, partner, stage and other
                // fields.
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

    /**
     * The title changes from the returns label to the claim's code; the pager rebinds so the
     * details page shows the claim, and then its lines load.
     */
    private void showClaim() {
        setTitle(mClaim.getCode());
        binding.scanLayout.setVisibility(View.GONE);
        binding.claimLayout.setVisibility(View.VISIBLE);
        binding.pager.getAdapter().notifyDataSetChanged();
        loadLines();
    }

    private void loadLines() {
        binding.loadingView.startLoading();
        // Searches claim.line for records whose claim_id equals the claim's id and converts each
        // one to a ClaimLine.
        ErpService.getInstance().getDataService().loadSearchData("claim.line", null, null,
                OEDomain.create(OEDomain.eq("claim_id", mClaim.getId())), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        binding.loadingView.stopLoading();
                        // Replaces the list rather than adding to it, so drafted lines without an
                        // id are dropped on every reload.
                        mLines = ValueHelper.convertRecords(response.getResult().getRecords(), ClaimLine::new);
                        binding.pager.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        binding.loadingView.stopLoading(true);
                    }
                }, true);
    }

    /**
     * Fills the details page from mClaim; each missing to-one field shows an empty string rather
     * than failing.
     */
    private void bindInfo(FragmentClaimInfoBinding info) {
        if (mClaim == null) {
            return;
        }
        info.tvDocument.setText(mClaim.getName());
        info.tvPartner.setText(mClaim.getPartner() != null ? mClaim.getPartner().getValue() : "");
        info.tvResponsible.setText(mClaim.getResponsible() != null ? mClaim.getResponsible().getValue() : "");
        // A SimpleDateFormat built from a pattern alone formats in the device's default locale and
        // time zone.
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
        // Set again on each bind, so the button always acts on the current mClaim.
        info.btnNewProductReturn.setOnClickListener(v -> newProductReturn());
    }

    /**
     * Drafts the products of the claim's invoice as new lines (no id) at what is left to return:
     * the invoiced quantity less what the claim's lines already hold, none where nothing is left;
     * the user lowers or deletes them on the Returns tab.
     */
    private void newProductReturn() {
        // Switches to the Returns tab first, even when the claim has no invoice and nothing gets
        // drafted.
        binding.pager.setCurrentItem(1);
        ErpIdPair invoice = mClaim.getErpIdPair(Claim.FIELD_INVOICE);
        if (invoice == null) {
            return;
        }
        binding.loadingView.startLoading();
        // Reads only the invoice's line ids; draftLines then reads the lines themselves.
        ErpService.getInstance().getDataService().loadModelData(getInvoiceModel(), Collections.singleton(invoice.getKey()),
                ErpRecord.fields("invoice_line_ids"), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse invoices) {
                        draftLines(invoices.getResult().get(0).getToManyData("invoice_line_ids"));
                    }

                    @Override
                    public void onFail(ErpBaseResponse failed) {
                        binding.loadingView.stopLoading(true);
                    }
                });
    }

    private void draftLines(List<ErpId> invoiceLineIds) {
        ErpService.getInstance().getDataService().loadModelData(getInvoiceModel() + ".line", invoiceLineIds,
                ErpRecord.fields("product_id", "name", "quantity", "price_unit"), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse invoiceLines) {
                        binding.loadingView.stopLoading();
                        for (ErpRecord invoiceLine : invoiceLines.getResult()) {
                            // sections and notes carry no product
                            if (invoiceLine.getErpIdPair("product_id") == null) {
                                continue;
                            }
                            // the product's invoiced total, over all its lines, less what the claim's lines
                            // hold (with the product's draft made on an earlier line, none is left)
                            int left = 0;
                            for (ErpRecord sameProduct : invoiceLines.getResult()) {
                                if (ValueHelper.eq(sameProduct.getErpIdPair("product_id"), invoiceLine.getErpIdPair("product_id"))) {
                                    left += sameProduct.getIntValue("quantity");
                                }
                            }
                            for (ClaimLine held : mLines) {
                                if (ValueHelper.eq(held.getProduct(), invoiceLine.getErpIdPair("product_id"))) {
                                    left -= held.getQty();
                                }
                            }
                            // Worked example: product A is on two invoice lines of 3 and 2, and
                            // one saved claim line holds 1. At the first line, left = 3 + 2 − 1 =
                            // 4, so a draft of 4 is added to mLines. At the second line, left = 5
                            // − 1 − 4 = 0, so no second draft is made.
                            if (left <= 0) {
                                continue;
                            }
                            // A record with no id marks the line as unsaved, which is what
                            // saveLines looks for.
                            ClaimLine line = new ClaimLine(new ErpRecord());
                            line.put(ClaimLine.FIELD_PRODUCT, invoiceLine.get("product_id"));
                            line.put("name", invoiceLine.getName());
                            line.setQty(left);
                            line.put(ClaimLine.FIELD_UNIT_SALE_PRICE, invoiceLine.get("price_unit"));
                            mLines.add(line);
                        }
                        // The drafts were added to the same list object; rebinding gives the
                        // Returns list a fresh adapter over it.
                        binding.pager.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ErpBaseResponse failed) {
                        binding.loadingView.stopLoading(true);
                    }
                });
    }

    /**
     * Creates the claim.line of each new line, one after another, then shows the claim's saved
     * lines.
     */
    private void saveLines() {
        // Handles one line per call. The first line without an id is created, and its success
        // callback calls saveLines again, which now skips that line. With three drafts this makes
        // three requests in turn and then one loadLines.
        for (ClaimLine line : mLines) {
            if (line.getId() != null) {
                continue;
            }
            ErpRecord values = new ErpRecord();
            values.put(ClaimLine.FIELD_CLAIM, mClaim.getId());
            values.put(ClaimLine.FIELD_PRODUCT, line.getProduct().getKey());
            values.put("name", line.getName());
            values.put(ClaimLine.FIELD_QTY, line.getQty());
            values.put(ClaimLine.FIELD_UNIT_SALE_PRICE, line.getUnitSalePrice());
            binding.loadingView.startLoading();
            ErpService.getInstance().getDataService().createModel(values, ClaimLine.MODEL, null, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    line.setId(response.getResult());
                    saveLines();
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    // On failure the chain stops; lines already created keep their ids, so
                    // pressing Save again creates only the rest.
                    super.onFail(response);
                    binding.loadingView.stopLoading();
                }
            });
            // Returns after starting one request, so the next line is created only after this
            // one's id arrives.
            return;
        }
        // Reached only once every line has an id; reloads the claim's lines from the server.
        loadLines();
    }

    /**
     * Page 0 is the claim's details, page 1 its product returns.
     */
    private class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The position doubles as the view type, so page 0 always gets the details layout and page
         * 1 the returns layout.
         */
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
            // ViewPager2 requires each page to fill the pager, so match_parent is set on both
            // dimensions.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                bindInfo(FragmentClaimInfoBinding.bind(holder.itemView));
            } else {
                FragmentProductReturnsBinding returns = FragmentProductReturnsBinding.bind(holder.itemView);
                // A new list adapter over the current mLines is made on every bind, since
                // loadLines swaps the list object.
                returns.btnSave.setOnClickListener(v -> saveLines());
                RecyclerView list = returns.list;
                list.setLayoutManager(new LinearLayoutManager(ClaimCreationActivity.this));
                list.setAdapter(new ClaimLinesRecyclerAdapter(ClaimCreationActivity.this, mLines));
            }
        }

        @Override
        public int getItemCount() {
            // Always two pages, whether or not a claim exists.
            return 2;
        }
    }
}
