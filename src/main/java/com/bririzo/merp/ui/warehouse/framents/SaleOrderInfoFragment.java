/*
 * Shows a sale order's header as a form and edits it, acting as the view side of a presenter pair.
 * onCreate wraps the serialized record in a SaleOrder and hands it to SaleOrderInfoPresenter. Taps
 * on a field go to the presenter's select methods, and the presenter calls back into the
 * show…Dialog methods with a Consumer that receives the user's choice. fillFields redraws the form
 * from an order, and a scanned or picked customer goes to loadDefaultOrderData. The apply item
 * passes the presenter's current order to the Listener, and onSaveInstanceState stores that same
 * order so a recreated screen starts from the edits.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentSaleOrderInfoBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.SalesOrderCreationActivity;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.presenters.SaleOrderInfoContract;
import com.bririzo.merp.ui.warehouse.presenters.SaleOrderInfoPresenter;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ValueHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SaleOrderInfoFragment extends BaseScannerFragment implements SaleOrderInfoContract.View {
    private static final String ARG_SALE_ORDER = "sale_order";
    public static final String TAG = "SaleOrderInfoFragment";

    /**
     * Set in onCreateView. The field listeners and fillFields reach views through it, so they only
     * work once the view exists.
     */
    private FragmentSaleOrderInfoBinding binding;
    private Listener listener;

    private SaleOrderInfoContract.Presenter presenter;
    /**
     * Holds the progress dialog from the latest showLoading. hideLoading hides it but keeps the
     * reference.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // Arguments or the record may be absent. The presenter then gets a null order, and the
        // title falls back to the generic edit title. A recreated form takes its edited order.
        ErpRecord record = getArguments() != null ? (ErpRecord) getArguments().getSerializable(ARG_SALE_ORDER) : null;
        // Saved state takes priority over the arguments because onSaveInstanceState stores the
        // presenter's edited order under this same key.
        if (savedInstanceState != null) {
            record = (ErpRecord) savedInstanceState.getSerializable(ARG_SALE_ORDER);
        }
        SaleOrder saleOrder = record != null ? new SaleOrder(record) : null;
        // From here the presenter owns the order, and getSaleOrder is where the title, save and
        // apply code read it back.
        presenter = new SaleOrderInfoPresenter(this, saleOrder);
        // Sets up the inherited scanner search with the base class's profile. Its lookup results
        // arrive in processScanResult.
        setSearchProfile(mProductOwnerProfile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSaleOrderInfoBinding.inflate(inflater, container, false);

        // The toolbar and listeners are set up before updateScreen so that presenter callbacks,
        // such as fillFields, find the binding's views ready.
        initToolbar();
        initFields();
        presenter.updateScreen();

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current edited order rather than the original arguments, so user changes
        // survive recreation.
        outState.putSerializable(ARG_SALE_ORDER, presenter.getSaleOrder());
    }

    @Override
    public void onDestroy() {
        ((ErpBaseUserActivity) mActivity).getToolBar().setNavigationIcon(null);
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        // The title is the order's name when an order exists and its name is non-empty. Otherwise
        // it is the generic title. For example, a fragment created without arguments has a null
        // order and shows title_edit_sale_order.
        return (presenter.getSaleOrder() != null && !ValueHelper.isEmpty(presenter.getSaleOrder().getName())) ? presenter.getSaleOrder().getName() : getString(R.string.title_edit_sale_order);
    }

    @Override
    protected void processScanResult(String barcode, int barcodeType, ErpRecord scanRecord) {
        // A scan with no matching record is ignored. A match goes through the same
        // loadDefaultOrderData call that the customer picker makes.
        if (scanRecord != null) {
            presenter.loadDefaultOrderData(new ErpIdPair(scanRecord.getId(), scanRecord.getName()));
        }
    }

    private void initToolbar() {
        Toolbar toolBar = ((ErpBaseUserActivity) mActivity).getToolBar();
        toolBar.setNavigationIcon(R.drawable.ic_close_white);
        // Close finishes the whole activity, and the edits are not passed to the Listener.
        toolBar.setNavigationOnClickListener(v -> mActivity.finish());
    }

    @Override
    public void showModelPickerDialog(String model, Consumer<ErpRecord> listener) {
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(model, true);
        // The picker's extra button is labelled as clearing the field. What it hands to the
        // presenter's consumer is decided by ModelPickerDialogFragment.
        dialog.setButtonText(getString(R.string.clear_field));
        dialog.setSinglePickerListener(listener::accept);
        dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    private void initFields() {
        // A new customer picker is built on each tap. A single pick loads the order defaults for
        // that customer. Multiple picks are ignored. The create button hands off to the customer
        // creation screen.
        View.OnClickListener listener = v -> {
            CustomerPickerDialogFragment dialog = CustomerPickerDialogFragment.newInstance("res.partner", OrderType.SALES);
            dialog.setModelPickerListener(new CustomerPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpRecord erpRecord) {
                    presenter.loadDefaultOrderData(new ErpIdPair(erpRecord.getId(), erpRecord.getName()));
                }

                @Override
                public void pickedMultiple(List<ErpRecord> list) {

                }
            });
            dialog.setOnCreateClickListener(v1 -> transferToCreateCustomerScreen());
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
        };
        // The container and its text view share one listener, so tapping either one opens the same
        // picker. The fields below follow the same pattern.
        binding.customerContainer.setOnClickListener(listener);
        binding.textViewCustomer.setOnClickListener(listener);

        // The local listener variable is reused for each field. Each lambda was already registered
        // before reassignment, so earlier fields keep their own handler.
        listener = v -> presenter.selectInvoiceAddress();
        binding.invoiceAddressContainer.setOnClickListener(listener);
        binding.textViewInvoiceAddress.setOnClickListener(listener);

        binding.textViewCustomerReference.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends the full text to the presenter, so the order always holds
                // the current reference. The setText in fillFields also fires this watcher.
                presenter.updateCustomerReference(s.toString());
            }
        });
        // Returning true consumes every editor action. Only Done also hides the keyboard and drops
        // focus.
        binding.textViewCustomerReference.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(binding.textViewCustomerReference);
                binding.textViewCustomerReference.clearFocus();
            }
            return true;
        });

        listener = v -> presenter.selectDeliveryAddress();
        binding.deliveryAddressContainer.setOnClickListener(listener);
        binding.textViewDeliveryAddress.setOnClickListener(listener);

        listener = v -> presenter.selectWarehouse();
        binding.warehouseContainer.setOnClickListener(listener);
        binding.textViewWarehouse.setOnClickListener(listener);

        listener = v -> presenter.selectShippingPolicy();
        binding.shippingPolicyContainer.setOnClickListener(listener);
        binding.textViewShippingPolicy.setOnClickListener(listener);

        listener = v -> presenter.selectDeliveryDate();
        binding.deliveryDateContainer.setOnClickListener(listener);
        binding.textViewDeliveryDate.setOnClickListener(listener);

        listener = v -> presenter.selectQuotationTemplate();
        binding.quotationTemplateContainer.setOnClickListener(listener);
        binding.textViewQuotationTemplate.setOnClickListener(listener);

        listener = v -> presenter.selectExpirationDate();
        binding.expirationDateContainer.setOnClickListener(listener);
        binding.textViewExpirationDate.setOnClickListener(listener);

        listener = v -> presenter.selectPricelist();
        binding.pricelistContainer.setOnClickListener(listener);
        binding.textViewPricelist.setOnClickListener(listener);

        listener = v -> presenter.selectPaymentTerms();
        binding.paymentTermsContainer.setOnClickListener(listener);
        binding.textViewPaymentTerms.setOnClickListener(listener);

        listener = v -> presenter.selectSalesperson();
        binding.salespersonContainer.setOnClickListener(listener);
        binding.textViewSalesperson.setOnClickListener(listener);

        // The tags field exists only when ErpService reports a server at version 14 or higher.
        // Otherwise it is hidden and gets no listener. fillFields repeats the same check.
        if(ErpService.getInstance().isV14AndHigher()) {
            listener = v -> presenter.selectTags();
            binding.tagsContainer.setVisibility(View.VISIBLE);
            binding.tagsContainer.setOnClickListener(listener);
            binding.textViewTags.setOnClickListener(listener);
        } else {
            binding.tagsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMultiSelectDialog(String model, @StringRes int title, List<ErpIdPair> values, Consumer<List<ErpIdPair>> callback) {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(model, getString(title));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> pairs) {
                callback.accept(pairs);
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {

            }
        });
        dialog.setSelectedData(values);
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showChooseOneDialog(@StringRes int title, List<String> variants, Consumer<Integer> callback) {
        // The cancel action is empty, so dismissing the dialog never calls the callback and the
        // field stays as it was.
        DialogUtil.showChooseOneDialog(requireContext(), getString(title), variants, callback, () -> {
        });
    }

    @Override
    public <T extends ErpRecord> void showChooseRecordDialog(@StringRes int title, List<T> records, Consumer<ErpIdPair> callback) {
        // The labels are built in the same order as the records, so the chosen index maps back to
        // its record. A non-empty name is preferred over the display name. For example, a record
        // with an empty name and display name "X" is listed as "X", and its pair value is "X".
        List<String> variants = Stream.of(records)
                .map((r) -> !ValueHelper.isEmpty(r.getName()) ? r.getName() : r.getDisplayName())
                .toList();
        DialogUtil.showChooseOneDialog(requireContext(), getString(title), variants, (index) -> {
            ErpRecord record = records.get(index);
            ErpIdPair idPair = new ErpIdPair(record.getId(), !ValueHelper.isEmpty(record.getName()) ? record.getName() : record.getDisplayName());
            callback.accept(idPair);
        }, () -> {
        });
    }

    @Override
    public void showSetDateDialog(Consumer<Date> callback) {
        // The calendar starts at the current date and time, so the picker opens on today. The
        // listener replaces only the year, month and day, so the returned Date keeps the time of
        // day from when the dialog opened. Calendar and DatePickerDialog both count months from
        // zero, so the month passes through unchanged.
        final Calendar calendar = new GregorianCalendar();

        DatePickerDialog.OnDateSetListener dateListener = (datePicker, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date date = calendar.getTime();
            callback.accept(date);
        };

        DatePickerDialog dialog = new DatePickerDialog(requireContext(), dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.setOnCancelListener(dialogInterface -> {
        });
        dialog.show();
    }

    @Override
    public void fillFields(SaleOrder order) {
        // isDraft is true in every state except DONE, including SALE. So dates and addresses stay
        // editable until the order is done.
        boolean isDraft = !SaleOrderState.DONE.getValue().equals(order.getState());

        binding.deliveryDateContainer.setEnabled(isDraft);
        binding.textViewDeliveryDate.setEnabled(isDraft);

        binding.expirationDateContainer.setEnabled(isDraft);
        binding.textViewExpirationDate.setEnabled(isDraft);

        binding.invoiceAddressContainer.setEnabled(isDraft);
        binding.textViewInvoiceAddress.setEnabled(isDraft);

        binding.deliveryAddressContainer.setEnabled(isDraft);
        binding.textViewDeliveryAddress.setEnabled(isDraft);

        // DONE and SALE lock the template, shipping policy, pricelist and customer. They also swap
        // the expiration date row for the order date row.
        boolean isLocked = SaleOrderState.DONE.getValue().equals(order.getState()) || SaleOrderState.SALE.getValue().equals(order.getState());
        binding.quotationTemplateContainer.setEnabled(!isLocked);
        binding.textViewQuotationTemplate.setEnabled(!isLocked);

        binding.shippingPolicyContainer.setEnabled(!isLocked);
        binding.textViewShippingPolicy.setEnabled(!isLocked);

        binding.pricelistContainer.setEnabled(!isLocked);
        binding.textViewPricelist.setEnabled(!isLocked);

        binding.customerContainer.setEnabled(!isLocked);
        binding.textViewCustomer.setEnabled(!isLocked);

        binding.orderDateContainer.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        binding.expirationDateContainer.setVisibility(isLocked ? View.GONE : View.VISIBLE);

        // The warehouse is enabled in every state except SALE, including DONE.
        boolean isWarehouseLocked =  !SaleOrderState.SALE.getValue().equals(order.getState());
        binding.warehouseContainer.setEnabled(isWarehouseLocked);
        binding.textViewWarehouse.setEnabled(isWarehouseLocked);

        // Each text shows the value when present. Otherwise an enabled field gets null and a
        // disabled one gets R.string.empty. For example, a SALE order with no customer shows the
        // empty string. This method never disables payment terms, salesperson or customer
        // reference, so those stay null when empty.
        binding.textViewCustomer.setText(!ValueHelper.isEmpty(order.getCustomer()) ? order.getCustomer().getValue() : (binding.textViewCustomer.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewInvoiceAddress.setText(!ValueHelper.isEmpty(order.getPartnerInvoiceId()) ? order.getPartnerInvoiceId().getValue() : (binding.textViewInvoiceAddress.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewDeliveryAddress.setText(!ValueHelper.isEmpty(order.getPartnerShippingId()) ? order.getPartnerShippingId().getValue() : (binding.textViewDeliveryAddress.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewCustomerReference.setText(!ValueHelper.isEmpty(order.getCustomerRef()) ? order.getCustomerRef() : (binding.textViewCustomerReference.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewWarehouse.setText(!ValueHelper.isEmpty(order.getWarehouse()) ? order.getWarehouse().getValue() : (binding.textViewWarehouse.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewQuotationTemplate.setText(!ValueHelper.isEmpty(order.getQuotationTemplate()) ? order.getQuotationTemplate().getValue() : (binding.textViewQuotationTemplate.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewPricelist.setText(!ValueHelper.isEmpty(order.getPriceList()) ? order.getPriceList().getValue() : (binding.textViewPricelist.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewPaymentTerms.setText(!ValueHelper.isEmpty(order.getPaymentTerm()) ? order.getPaymentTerm().getValue() : (binding.textViewPaymentTerms.isEnabled() ? null : getString(R.string.empty)));
        binding.textViewSalesperson.setText(!ValueHelper.isEmpty(order.getSalesPerson()) ? order.getSalesPerson().getValue() : (binding.textViewSalesperson.isEnabled() ? null : getString(R.string.empty)));

        if(ErpService.getInstance().isV14AndHigher()) {
            binding.tagsContainer.setVisibility(View.VISIBLE);
            // Tag names cached on the order are reused only when their count equals the id count
            // and every key is among the ids. For example, ids [3,5] with cached tags 3 and 5 are
            // reused, but a cache holding only tag 3 triggers a reload.
            if(!ValueHelper.isEmpty(order.getTagIds())) {
                List<ErpId> tagIds = order.getTagIds();
                List<ErpIdPair> tags = order.getTags();
                Consumer<List<ErpIdPair>> setTags = (list) -> {
                    String value = Stream.of(list).map(ErpIdPair::getValue).collect(Collectors.joining(", "));
                    binding.textViewTags.setText(value);
                };
                if(!ValueHelper.isEmpty(tags) && tags.size() == tagIds.size() && Stream.of(tags).allMatch((t) -> tagIds.contains(t.getKey()))) {
                    setTags.accept(tags);
                } else {
                    // While the names load, a progress dialog shows. On success the names are
                    // stored on the order, so the next fill uses the cache. On failure the dialog
                    // just closes and the tags text is left unchanged.
                    showLoading();
                    loadTags(tagIds, (t) -> {
                        hideLoading();
                        order.setTags(t);
                        setTags.accept(t);
                    }, this::hideLoading);
                }
            } else {
                binding.textViewTags.setText(binding.textViewTags.isEnabled() ? null : getString(R.string.empty));
            }
        } else {
            binding.tagsContainer.setVisibility(View.GONE);
        }

        // The shipping policy is shown by its name with a plain null check, unlike the ValueHelper
        // checks above.
        if (order.getShippingPolicy() != null) {
            binding.textViewShippingPolicy.setText(order.getShippingPolicy().getName());
        } else {
            binding.textViewShippingPolicy.setText(binding.textViewShippingPolicy.isEnabled() ? null : getString(R.string.empty));
        }

        if(order.getDeliveryDate() != null) {
            // Delivery and order dates are shown with time. Expiration is shown as a date only. An
            // empty translation is shown as null text.
            String translated = applyDateTranslation(order.getDeliveryDate(), false);
            binding.textViewDeliveryDate.setText(ValueHelper.isEmpty(translated) ? null : translated);
        } else {
            binding.textViewDeliveryDate.setText(binding.textViewDeliveryDate.isEnabled() ? null : getString(R.string.empty));
        }

        if(order.getExpirationDate() != null) {
            String translated = applyDateTranslation(order.getExpirationDate(), true);
            binding.textViewExpirationDate.setText(ValueHelper.isEmpty(translated) ? null : translated);
        } else {
            binding.textViewExpirationDate.setText(binding.textViewExpirationDate.isEnabled() ? null : getString(R.string.empty));
        }

        if(order.getOrderDate() != null) {
            String translated = applyDateTranslation(order.getOrderDate(), false);
            binding.textViewOrderDate.setText(!ValueHelper.isEmpty(translated) ? translated : null);
        } else {
            binding.textViewOrderDate.setText(binding.textViewOrderDate.isEnabled() ? null : getString(R.string.empty));
        }
    }

    private void loadTags(List<ErpId> tags, Consumer<List<ErpIdPair>> callback, Runnable errorCallback) {
        // Reads only id and name of the given crm.tag ids, and maps each result row to an id–name
        // pair in the order the server returns them. Both failure paths run the same error
        // callback.
        ErpService.getInstance().getDataService()
                .loadModelData("crm.tag", tags, ErpRecord.fields("id", "name"), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        callback.accept(Stream.of(response.getResult())
                                .map(r -> new ErpIdPair(r.getId(), r.getName()))
                                .toList());
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        errorCallback.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        errorCallback.run();
                    }
                });
    }

    private String applyDateTranslation(Date date, boolean isDateOnly) {
        // The helper may return a ready String or a Date. A String is used as is and a Date is
        // formatted. Any other result gives null.
        Object res = ValueHelper.applyDateTimeTranslation(requireContext(), date, isDateOnly ? ErpFieldType.DATE : ErpFieldType.DATE_TIME);
        if(res instanceof String) {
            return (String) res;
        } else if (res instanceof Date) {
            return ValueHelper.formatDate((Date) res, isDateOnly);
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_filter supplies the apply item handled below.
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The listener lives only in a field set by newInstance or setListener and is not kept in
        // the arguments. When it is null, apply just finishes the activity.
        if (item.getItemId() == R.id.id_menu_apply) {
            if (listener != null) {
                listener.onUpdateSaleOrder(presenter.getSaleOrder());
            } else {
                mActivity.finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the scan item if one is present in the menu. The null check covers menus that lack
        // it.
        MenuItem menuScan = menu.findItem(R.id.id_menu_scan);
        if (menuScan != null) {
            menuScan.setVisible(false);
        }
    }

    private void transferToCreateCustomerScreen() {
        // Creating a customer is only wired when the host is SalesOrderCreationActivity. In any
        // other host, the create button does nothing.
        if(mActivity instanceof SalesOrderCreationActivity) {
            ((SalesOrderCreationActivity)mActivity).transferToCreateCustomerFragment();
        }
    }

    @Override
    public void showLoading() {
        // Any earlier dialog is hidden before a new one is made, so repeated calls, such as the
        // tag load inside fillFields, replace it instead of stacking.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }

        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        // Hides the dialog but keeps the reference, so a second call hides the same dialog again.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    /**
     * The listener is kept only on this instance. A fragment the system recreates from its
     * arguments has no listener until setListener is called.
     */
    public static SaleOrderInfoFragment newInstance(ErpRecord saleOrder, Listener listener) {
        SaleOrderInfoFragment fragment = new SaleOrderInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SALE_ORDER, saleOrder);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the presenter's current order when the user picks apply.
     */
    public interface Listener {
        void onUpdateSaleOrder(SaleOrder order);
    }
}
