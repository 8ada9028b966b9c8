/*
 * Collects a new partner's details in a form and sends them to the ERP as a res.partner record.
 * The order type from the newInstance arguments sets the action bar title and the success toast.
 * It also decides, on servers reported as v12 or below, whether the record is flagged as a
 * supplier. State, country and parent company are chosen in picker dialogs, and their callbacks
 * store the picked records in fields that createCustomer later reads for their ids. The company
 * and individual radio buttons switch which layouts are visible, and picking a parent company
 * replaces the editable address block with that company's read-only address.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.OrderType;

public class CustomerCreationFragment extends BaseFragment {

    public static final String TAG = "CustomerCreationFragment";

    private EditText mNameEditText;
    private EditText mStreetEditText;
    private EditText mCityEditText;
    private EditText mZipEditText;
    private EditText mPhoneEditText;
    private EditText mCountryEditText;
    private EditText mStateEditText;
    private EditText mCompanyEditText;
    private EditText mCommentEditText;
    private EditText mEmailEditText;
    private Button mConfirmButton;
    private TextView mAddressTextView;

    private LinearLayout mCompanyLayout;
    private LinearLayout mAddressEditableLayout;
    private LinearLayout mNonEditableAddressLayout;

    private RadioButton mCompanyButton;
    private RadioButton mIndividualButton;

    /**
     * Set in onCreate only when arguments exist, so it can be null; getActionBarTitle treats null
     * as a sales order.
     */
    private OrderType mTypeOrder;
    /**
     * Each of these three stays null until its picker returns a record, and createCustomer adds
     * the matching id only when it is set.
     */
    private ErpRecord mCompany;
    private ErpRecord mState;
    private ErpRecord mCountry;

    public static CustomerCreationFragment newInstance(OrderType orderType) {
        CustomerCreationFragment fragment = new CustomerCreationFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The key must match the one onCreate reads back, or mTypeOrder stays null.
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTypeOrder = (OrderType) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_customer_creation, container, false);
        mConfirmButton = root.findViewById(R.id.confirm_button);

        mConfirmButton.setOnClickListener((View view) -> createCustomer());

        mStateEditText = root.findViewById(R.id.state_id);

        // Single-pick dialog over res.country.state; applyState receives the chosen record.
        mStateEditText.setOnClickListener((View view) -> {
            ModelPickerDialogFragment.newInstance("res.country.state", true)
                    .setSinglePickerListener(this::applyState).show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        mCountryEditText = root.findViewById(R.id.country_id);

        mCountryEditText.setOnClickListener((View view) -> {
            ModelPickerDialogFragment.newInstance("res.country", true)
                    .setSinglePickerListener(this::applyCountry).show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        mNameEditText = root.findViewById(R.id.name_id);

        // Keeps the confirm button enabled only while the name is non-empty, so a cleared name
        // disables it right away.
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mNameEditText.getText().toString().equals("")) {
                    mConfirmButton.setEnabled(false);
                } else {
                    mConfirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        mCompanyEditText = root.findViewById(R.id.company_id);

        // The picker query is limited by the domain is_company = true, so only company partners
        // can be chosen as the parent.
        mCompanyEditText.setOnClickListener((View view) -> {
            ModelPickerDialogFragment.newInstance("res.partner")
                    .setSinglePickerListener(this::applyCompany).setDomain(new Object[] {OEDomain.eq("is_company", true)})
                    .show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        mStreetEditText = root.findViewById(R.id.street_id);
        mCityEditText = root.findViewById(R.id.city_id);
        mZipEditText = root.findViewById(R.id.zip_code_id);
        mPhoneEditText = root.findViewById(R.id.phone_id);
        mCommentEditText = root.findViewById(R.id.comment_id);
        mEmailEditText = root.findViewById(R.id.email_id);
        mCompanyLayout = root.findViewById(R.id.company_layout_id);
        mAddressEditableLayout = root.findViewById(R.id.address_editable_layout_id);
        mNonEditableAddressLayout = root.findViewById(R.id.address_non_editable_layout_id);

        mCompanyButton = root.findViewById(R.id.company_button_id);
        mIndividualButton = root.findViewById(R.id.individual_button_id);

        mAddressTextView = root.findViewById(R.id.address_tv_id);

        // Company mode hides the parent picker and shows the editable address. mCompany is left as
        // it was, and createCustomer sends parent_id whenever it is set.
        mCompanyButton.setOnClickListener((View view) -> {
            mIndividualButton.setChecked(false);
            mCompanyLayout.setVisibility(View.GONE);
            mAddressEditableLayout.setVisibility(View.VISIBLE);
            mNonEditableAddressLayout.setVisibility(View.GONE);
        });

        // Individual mode shows the parent picker again, and re-applying an earlier company brings
        // back its read-only address in place of the editable one.
        mIndividualButton.setOnClickListener((View view) -> {
            mCompanyButton.setChecked(false);
            mCompanyLayout.setVisibility(View.VISIBLE);

            if (mCompany != null) {
                applyCompany(mCompany);
            }
        });

        return root;
    }

    private void applyState(ErpRecord state) {
        mState = state;
        mStateEditText.setText(state.getDisplayName());
    }

    private void applyCountry(ErpRecord country) {
        mCountry = country;
        mCountryEditText.setText(country.getDisplayName());
    }

    /**
     * The company's contact_address is shown as text, and the editable address inputs are hidden.
     * Their contents are still sent by createCustomer.
     */
    private void applyCompany(ErpRecord company) {
        mCompany = company;
        mAddressTextView.setText(company.getStringValue("contact_address"));
        mAddressEditableLayout.setVisibility(View.GONE);
        mNonEditableAddressLayout.setVisibility(View.VISIBLE);
        mCompanyEditText.setText(company.getDisplayName());
    }

    /**
     * Builds the partner record from the form. Every text field is sent, even when it is empty,
     * and is_company follows the company radio button.
     */
    private void createCustomer() {
        if (mNameEditText.getText().toString().equals("")) {
            Toast.makeText(mActivity, R.string.empty_name, Toast.LENGTH_SHORT).show();
        } else {
            ErpRecord partner = new ErpRecord();
            partner.put("name", mNameEditText.getText().toString());
            partner.put("street", mStreetEditText.getText().toString());
            partner.put("city", mCityEditText.getText().toString());
            partner.put("zip", mZipEditText.getText().toString());
            partner.put("phone", mPhoneEditText.getText().toString());
            partner.put("comment", mCommentEditText.getText().toString());
            partner.put("email", mEmailEditText.getText().toString());
            partner.put("is_company", mCompanyButton.isChecked());

            if (mCompany != null) {
                partner.put("parent_id", mCompany.getId());
            }
            if (mState != null) {
                partner.put("state_id", mState.getId());
            }
            if (mCountry != null) {
                partner.put("country_id", mCountry.getId());
            }
            // The supplier and customer flags are only written for purchase orders on servers
            // reported as v12 or below. Otherwise the record carries neither flag.
            if (isPurchase() && ErpService.getInstance().isV12AndBelow()) {
                partner.put("supplier", true);
                partner.put("customer", false);
            }

            // Only success is handled here. It shows a vendor or customer toast to match the order
            // type, then leaves the screen through the activity's back handling.
            ErpService.getInstance().getDataService().createModel(partner, "res.partner", null, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    if (mTypeOrder.equals(OrderType.PURCHASE)) {
                        Toast.makeText(mActivity, R.string.vendor_successfully_created, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.customer_successfully_created, Toast.LENGTH_SHORT).show();
                    }
                    mActivity.onBackPressed();
                }
            });
        }
    }

    /**
     * Throws a NullPointerException when mTypeOrder was never set, unlike the null-checked test in
     * getActionBarTitle.
     */
    private boolean isPurchase() {
        return mTypeOrder.equals(OrderType.PURCHASE);
    }
    @Override
    protected String getActionBarTitle() {
        if (mTypeOrder != null && mTypeOrder.equals(OrderType.PURCHASE)) {
            return getString(R.string.create_new_supplier);
        } else {
            return getString(R.string.create_new_customer);
        }
    }
}
