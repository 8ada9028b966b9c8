/*
 * Edits a single putaway move line and writes it back to the server. The screen shows its source,
 * product, lot, owner, destination and quantity, and lets the user change the destination
 * location, destination package, lot and done quantity by scanning or searching. The user's
 * choices are held in mDestinationData, mDestinationPackage and mLot, and refreshUI draws them
 * over the operation's own values. The quantity is always read back from the num pad's text view
 * through getQTY. Confirm sends the changed fields and then either returns the operation under the
 * "return" result or first reloads the picking and validates it. Split adds a new line with the
 * entered quantity to the same stock move and lowers the reserved quantity of this line.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.PutawaySettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.SearchProductQuants;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import static java.util.Objects.nonNull;

public class PutawayLineFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_WAREHOUSE = "PutawayLineFragment.ARG_WAREHOUSE";
	private static final String ARG_WAREHOUSE_NAME="PutawayLineFragment.WAREHOUSE_NAME";
	private static final String ARG_PACK_OPERATION = "PutawayLineFragment.ARG_OPERATION";
	/**
	 * Result key posted with a null bundle in onDestroy, so a listener on the parent fragment
	 * manager learns the screen has closed.
	 */
	public static final String ARG_SET_TITLE = "PutawayLineFragment.SET_TITLE";
	/**
	 * The line being edited. It comes from the arguments and is sent back whole in the "return"
	 * result by finish.
	 */
	private PackOperation mPackOperation;
	private UnitOfMeasure mUnitOfMeasure;
	private ScanButtonLocationView mLocationButton;
	protected ScanButtonProductView mProductButton;
	private ScanButtonLocationView mDestinationButton;
	private Button mConfirmButton;
	/**
	 * Cached quantity. It starts at the done quantity, is saved from the pad in onPause, is raised
	 * by product scans and is set to 1 after a lot is created.
	 */
	private float mCurrentCount = 0;
	protected InventoryNumPadComponent mInvNumPad;
	private TextView mItemsCountView;
	private View mRoot;
	private Warehouse warehouse;
	private Toolbar toolbar;
	private String warehouseNameForSubtitle;
	private Snackbar mySnackBar;
	public static final String TAG = "com.bririzo.merp.ui.warehouse.PutawayLineFragment";
	public static final String PACK_OPERATION = "pack_operation";
	private StockProductionLot mLot;
	private Button mSplitButton;
	/**
	 * Mirrors the pad's decimal mode. verifyDecimal sets it from the unit rounding, onPause saves
	 * it and onResume restores it, and getQTY uses it to drop fractions below one.
	 */
	private boolean isDecimalEnabled;
	/**
	 * Destination chosen on this screen. Null means the operation's own destination is kept and is
	 * not sent on confirm.
	 */
	private StockLocation mDestinationData;
	/**
	 * Destination package chosen on this screen. Null means no result_package_id is sent on
	 * confirm or split.
	 */
	private StockQuantPackage mDestinationPackage;
	private PutawaySettings mSettings;

	/**
	 * Precondition: the arguments hold a non-null warehouse, because getName is called on it
	 * unchecked. Only newInstance shows them being built.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackOperation = (PackOperation) getArguments().getSerializable(ARG_PACK_OPERATION);
		warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
		warehouseNameForSubtitle=warehouse.getName();
		if (mPackOperation != null) {
			mCurrentCount = mPackOperation.getDoneQTY();
		}
		// Needed so the fragment's validate, putaway and keyboard menu items are inflated.
		setHasOptionsMenu(true);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_putaway);
	}

	@Override
	public boolean handleNumPadKeyEvent(KeyEvent keyEvent) {
		return mInvNumPad != null && mInvNumPad.handleKeyDown(keyEvent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_putaway_line, container, false);

		// Must be loaded before refreshUI first runs in onActivityCreated, because isPackageEnable
		// reads it.
		mSettings = WHTransferSettings
				.getInstance(getActivity(), StockPickingZone.PUTAWAY)
				.getPutawaySettings(getActivity());

		initButtons(mRoot);

		// Casts the host to ErpBaseUserActivity. The toolbar is kept so onResume can set the
		// picking name as the subtitle.
		toolbar = ((ErpBaseUserActivity) getActivity()).getToolBar();

		return mRoot;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the typed quantity and decimal mode across a pause, so onResume can put the pad
		// back in the same decimal state.
		mCurrentCount = getQTY();
		isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
	}

	@Override
	public void onResume() {
		super.onResume();
		mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);
		if(mPackOperation.getPicking()!=null) toolbar.setSubtitle(mPackOperation.getPicking().getValue());
		refreshUI();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null bundle is enough here, since the key alone signals the close.
		getParentFragmentManager().setFragmentResult(ARG_SET_TITLE,null);
	}

	private boolean isConfirmLotSerial() {
		WHTransferSettings mTransferSettings = WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT);

		return mTransferSettings.getInventoryAdjustmnetsSettings(mActivity).isConfirmInventoryLot();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.putaway_line_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// show keyboard option
		MenuItem keyboard = menu.findItem(R.id.menu_keyboard);
		// The keyboard item appears only when the keyboard preference is on. Its icon reflects
		// whether the pad is showing, and invalidateOptionsMenu after a toggle reruns this method.
		if (ErpPreference.isKeyboardSetting(mActivity) && keyboard != null) {
			keyboard.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
			keyboard.setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.validate) {
			// Saves the line and then validates the whole picking, not just this line.
			confirm(true);

		//Open putaway destination choose dialog
		} else if (itemId == R.id.menu_putaway) {
			searchAvailableFromQuants(mPackOperation);
		} else if (itemId == R.id.menu_keyboard) {
			mInvNumPad.openHideKeyboard();
			mActivity.invalidateOptionsMenu();
		}

		return super.onOptionsItemSelected(item);
	}

	/** Open Putaway destination choose dialog **/
	public void searchAvailableFromQuants(PackOperation operation) {
		if (nonNull(operation.getProduct())) {
			if (nonNull(operation.getLocation())) {
				new SearchProductQuants(mActivity, operation, warehouse, (ids, labels) -> {
					if (labels.size() == 0) {
						showToast(getString(R.string.no_quants_product, operation.getProduct().getValue()));

					} else {
						DialogUtil.showChooseRecordDialog(mActivity, labels,
								(which)-> applyLocation(ids.get(which)))
								.setTitle(getString(R.string.change_destination))
								.show();
					}
				});
			} else {
				showConfirmSnackbar(R.string.toast_transfer_no_source);
			}
		} else {
			showConfirmSnackbar(R.string.putaway_scan_product_first);
		}
	}


	/**
	 * Called after the line update with that request's dialog, so one progress dialog spans both
	 * requests. It fetches the picking by key. An empty result or a failure hides the dialog and
	 * leaves the screen open.
	 */
	public void loadPicking(@Nullable ProgressDialog dialog) {
		if (dialog == null) {
			dialog = DialogUtil.showProgress(R.string.progress_validating_transfer_status, mActivity);
		} else {
			DialogUtil.setMessage(dialog, getString(R.string.progress_validating_transfer_status));
		}

		final ProgressDialog finalDialog = dialog;

		// Only the first record is used, since a single key is requested.
		ErpService.getInstance().getDataService().loadModelData("stock.picking", Collections.singleton(mPackOperation.getPicking().getKey()), StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
			@Override
			public void onSuccess(FormDataResponse response) {
				if (!response.getResult().isEmpty()) {
					performValidate(new StockPicking(response.getResult().get(0)), finalDialog);
				} else {
					DialogUtil.hideDialog(finalDialog);
				}
			}

			@Override
			public void onFail(ErpBaseResponse response) {
				DialogUtil.hideDialog(finalDialog);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				DialogUtil.hideDialog(finalDialog);
			}
		});
	}


	private void performValidate(@NonNull StockPicking picking, ProgressDialog pickingDialog) {
		// Both callbacks of validateTransferStatus end in finish, so the screen closes whichever
		// outcome the service reports.
		WarehouseService.shared().validateTransferStatus(mActivity, picking, () -> finish(pickingDialog), () -> finish(pickingDialog));
	}


	private void finish() {
		finish(null);
	}

	/**
	 * Hides the dialog if one is given, posts mPackOperation under "return" on the activity's
	 * fragment manager, then pops this fragment.
	 */
	private void finish(@Nullable ProgressDialog dialog) {
		DialogUtil.hideDialog(dialog);

		Bundle bundle = new Bundle();
		bundle.putSerializable(PACK_OPERATION, this.mPackOperation);
		mActivity.getSupportFragmentManager().setFragmentResult("return", bundle);
		mActivity.getSupportFragmentManager().popBackStack();
	}

	/**
	 * Wires every widget. The source location button is disabled because the source cannot change
	 * here. Lot picks go through applyLot, which discards lots of another product. The pad is
	 * bound to items_count, the view getQTY reads, and starts at the done quantity.
	 */
	protected void initButtons(View root) {

		mItemsCountView = root.findViewById(R.id.items_count);

		mLocationButton = root.findViewById(R.id.btn_location);
		mLocationButton.setEnabled(false);

		mProductButton = root.findViewById(R.id.btn_product);
		mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
		mProductButton.setSearchProfileLot(mLotProfile);
		mProductButton.setManualSearchListenerLot(record -> applyLot(new StockProductionLot(record)));
		mProductButton.setDomainSupplierLot(this::getDomainForLot);
		mProductButton.setSoftListenerLot(this);


		mDestinationButton = root.findViewById(R.id.btn_destination_location);
		// The location domain is fixed once here, while the package domain is supplied on demand
		// so it follows the current destination.
		mDestinationProfile.scannerSettings.setDomain(getDomainForLocation());
		mDestinationButton.setSearchProfile(mDestinationProfile);
		mDestinationButton.setManualSearchListener(data -> applyLocation(new StockLocation(data)), true);
		mDestinationButton.setDomainSupplier(this::getDomainForDestinationLocation);

		mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
		mDestinationButton.setSearchProfilePackage(mDestinationPackageProfile);
		mDestinationButton.setManualSearchListenerPackage(this::applyPackage);

		mDestinationButton.setSoftListener(this);
		// Lot row visibility depends on product tracking; refreshUI applies the same rule again.
		if(isTracking()){
			mProductButton.setVisibilityLot(true);
		} else {
			mProductButton.setVisibilityLot(false);
		}


		// Reuses the btn_next button from the layout as the split button.
		mSplitButton = root.findViewById(R.id.btn_next);
		mSplitButton.setOnClickListener((v) -> splitPackOperation());
		mSplitButton.setText(R.string.split);

		mInvNumPad = root.findViewById(R.id.num_pad);
		mInvNumPad.setNumberView(mItemsCountView);
		mInvNumPad.setCountChangedCallback(this);
		mInvNumPad.setQtyLabel(getString(R.string.initial_qty_format, ValueHelper.floatToString(mPackOperation.getProductQTY())));
		mInvNumPad.setInitialValue(mPackOperation.getDoneQTY());

		mConfirmButton = root.findViewById(R.id.btn_confirm);
		mConfirmButton.setOnClickListener((v) -> confirm(false));

		//init Snackbar
		mySnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content),
				"Create new lot ",
				Snackbar.LENGTH_LONG);
		mySnackBar.setDuration(5000);
		View view = mySnackBar.getView();
		TextView tv = view.findViewById(R.id.snackbar_text);
		tv.setTextColor(Color.WHITE);
		tv.setMaxLines(3);
	}


	/**
	 * Filters lots to the operation's product. Returns null when there is no product, so no lot
	 * filter is supplied.
	 */
	private Object[] getDomainForLot() {
		if (mPackOperation.getProduct() != null) {
			return new Object[]{OEDomain.eq("product_id",
					mPackOperation.getProduct().getKey())};
		}else{
			return null;
		}
	}

	/**
	 * Used when a scan matches nothing and the product is tracked. The prompt text differs for lot
	 * and serial tracking. Tapping Enter creates a lot that is local and has no id; generateLot
	 * then stores it on the server and fills in the id.
	 */
	public void createNewLot(String name) {
		if (isTracking()) {
			if (isLotTracking()) {
				mySnackBar.setText(getString(R.string.toast_do_you_want_enter_lot, name));
			} else if (isSerialTracking()) {
				mySnackBar.setText(getString(R.string.toast_do_you_want_enter_sn, name));
			}
			mySnackBar.setAction(R.string.enter, v -> {
				mLot = new StockProductionLot(new ErpRecord());
				mLot.put("name", name);
				mLot.put("display_name", name);
				generateLot();
			});
			mySnackBar.show();
		}
	}

	/**
	 * Restricts locations by the warehouse company. For company 7 the domain is company_id in [7,
	 * false]. With no company the array is empty, so no filter is applied.
	 */
	public Object[] getDomainForLocation() {
		List<Object> domain=new ArrayList<>();
		if (warehouse.getCompanyId() != null) {
			domain.add(OEDomain.in("company_id", Arrays.asList(warehouse.getCompanyId().getKey(), false)));
		}
		return domain.toArray();
	}

	/**
	 * Creates the lot on the server for this name and product. On success it stores the new id and
	 * raises a zero quantity to 1. Every failure path clears mLot, so confirm will ask for a lot
	 * again unless the operation already has one.
	 */
	private void generateLot() {
		WarehouseService.shared().createNewLot(mLot.getName(), mPackOperation.getProduct().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				mLot = null;
				refreshUI();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mLot = null;
				refreshUI();
			}

			@Override
			public void onFail(ErpBaseResponse response) {
				super.onFail(response);
				mLot = null;
				refreshUI();
			}

			@Override
			public void onSuccess(ErpNewRecordResponse response) {
				ErpId resultId = response.getResult();
				mLot.setId(resultId);
				if (getQTY() == 0) {
					mInvNumPad.setInitialValue(mCurrentCount = 1);
				}
				refreshUI();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// verifyDecimal runs only while mUnitOfMeasure is null. After it loads once, later
		// recreations skip it; after an empty response it is tried again.
		super.onActivityCreated(savedInstanceState);

		refreshUI();
		if (mUnitOfMeasure == null) {
			verifyDecimal();
		}
	}

	@Override
	protected void processScanResult(String code, int searchType, @Nullable ErpRecord record) {
		// Scan results can arrive after the fragment is detached; without this guard the resource
		// and view calls below could fail.
		if (!isAdded()) {
			return;
		}


		// not found - try manual creation
		if (record == null) {
			// For tracked products an unknown barcode is offered as the name of a new lot or
			// serial.
			if (isTracking()) {
				createNewLot(code);
			} else {
				showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
			}
			return;
		}


		applyRecord(searchType, record);
	}

	/**
	 * Sends the record to the handler for the profile that matched it. Search types not listed
	 * here are ignored.
	 */
	private void applyRecord(int searchType, ErpRecord record) {
		switch (searchType) {
			case REQUEST_CODE_SCAN_PRODUCT:
				applyProduct(record);
				break;
			case REQUEST_CODE_SCAN_PACKAGING_TYPE:
				applyProductPackage(new ProductPackaging(record));
				break;
			case REQUEST_CODE_SCAN_DEST_LOCATION:
				applyLocation(record);
				break;
			case REQUEST_CODE_SCAN_LOT:
				applyLot(record);
				break;
			case REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
				applyPackage(record);
				break;
		}
	}

	/**
	 * Loads the operation's unit of measure to choose the pad's mode. A rounding below 1, such as
	 * 0.01, enables decimals; a rounding of 1 disables them. onFinish also hides the dialog, which
	 * covers the failure paths.
	 */
	private void verifyDecimal() {
		ErpId uomKey = mPackOperation.getUnitOfMeasure().getKey();
		ProgressDialog mDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

		ErpService.getInstance().getDataService().loadModelData(UnitOfMeasure.getModel(),
				Collections.singleton(uomKey), null, new JsonResponseHandler<FormDataResponse>() {

					@Override
					public void onSuccess(FormDataResponse response) {
						if (response.getResult().isEmpty()) {
							DialogUtil.hideDialog(mDialog);
							return;
						}
						UnitOfMeasure data = new UnitOfMeasure(response.getResult().get(0));

						mUnitOfMeasure = data;

						if (data.getRounding() < 1f) {
							mInvNumPad.setDecimalEnable();
							isDecimalEnabled=true;
						} else {
							isDecimalEnabled=false;
							mInvNumPad.disableDecimal();
						}
						DialogUtil.hideDialog(mDialog);
						refreshUI();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.hideDialog(mDialog);
					}
				});
	}

	/**
	 * Parses the pad text. A trailing comma from unfinished input is cut, so "3," becomes "3".
	 */
	private float getQTY() {
		String itemsCount = mItemsCountView.getText().toString();

		if (itemsCount.endsWith(",")) {
			itemsCount = itemsCount.substring(0, itemsCount.length() - 1);
		}

		float res = ValueHelper.dataToFloat(itemsCount);
		//If the number entered is less than 1 and decimals are not enabled,
		//treat it as 0
		if (res < 1 && !isDecimalEnabled) return 0;
		return res;
	}

	/**
	 * Wraps the id pair from the quant chooser into a record so both paths share one handler.
	 */
	protected void applyLocation(ErpIdPair result) {
		applyLocation(new ErpRecord(result));
	}

	protected void applyLocation(ErpRecord data) {
		mDestinationData = new StockLocation(data);
		// Resets the package domain supplier so later package searches use the newly chosen
		// destination.
		mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
		refreshUI();
	}

	protected void applyPackage(ErpRecord data) {
		mDestinationPackage = new StockQuantPackage(data);
		refreshUI();
	}

	/**
	 * Only a rescan of the operation's own product counts, adding one unit, so 3 becomes 4. For
	 * serial tracking the count is always set to 1. Any other product is ignored.
	 */
	protected void applyProduct(ErpRecord record) {
		if (ValueHelper.eq(record, mPackOperation.getProduct())) {
			mCurrentCount = getQTY() + 1;
			if (isSerialTracking()) {
				mCurrentCount = 1;
			}
			mInvNumPad.setInitialValue(mCurrentCount);

			refreshUI();
		}
	}

	private void applyLot(ErpRecord record) {
		mLot = new StockProductionLot(record);
		// A lot belonging to another product is dropped, leaving mLot null.
		if (!ValueHelper.eq(mPackOperation.getProduct(), mLot.getProduct())) {
			mLot = null;
		}
		refreshUI();
	}

	/**
	 * Adds the packaging quantity to the current count for the same product, so 2 units plus a
	 * pack of 12 gives 14. Packaging for other products is ignored.
	 */
	public void applyProductPackage(ProductPackaging pack) {
		if (ValueHelper.eq(pack.getProduct(), mPackOperation.getProduct())) {
			float qty = getQTY() + pack.getFloatValue("qty");
			mInvNumPad.setInitialValue(qty);
		}
	}


	/**
	 * Redraws all widgets from the operation and the local choices. A local destination, package
	 * or lot takes precedence over the operation's value. Called after every change and on each
	 * pad count change.
	 */
	synchronized protected void refreshUI() {
		mLocationButton.setTitle(mPackOperation.getLocation().getValue());

		if (mDestinationData != null) {
			mDestinationButton.setTitle(mDestinationData.getName());
		} else {
			mDestinationButton.setTitle(mPackOperation.getDestination().getValue());
		}

		if (mPackOperation.getProduct() != null) {
			mProductButton.setTitle(mPackOperation.getProduct().getValue());
			mProductButton.setEnabled(false);
		}

		if (mPackOperation.getSourcePackage() != null) {
			mLocationButton.setTitlePackage(mPackOperation.getSourcePackage().getValue());
			mLocationButton.setVisibilityPackage(true);
			mLocationButton.setEnabled(false);
		} else {
			mLocationButton.setVisibilityPackage(false);
		}

		//If the destination package exists, show it
		if (mPackOperation.getDestinationPackage() != null) {
			// A package already on the operation keeps the destination package row visible and
			// enabled.
			mDestinationButton.setTitlePackage(mPackOperation.getDestinationPackage().getValue());
			mDestinationButton.setVisibilityPackage(true);
			mDestinationButton.setEnabledPackage(true);
		} else {
			//If we have a destination package set, show it
			if (mDestinationPackage != null) {
				mDestinationButton.setTitlePackage(mDestinationPackage.getDisplayName());
			} else {
				mDestinationButton.resetPackage();
				// Without any package the row is shown only when packages are enabled in the
				// putaway settings.
				mDestinationButton.setVisibilityPackage(isPackageEnable());
			}
		}

		if ( mPackOperation.getOwner() != null) {
			mProductButton.setTitleOwner(mPackOperation.getOwner().getValue());
			mProductButton.setVisibilityOwner(true);
		} else {
			mProductButton.setVisibilityOwner(false);
		}

		if (mLot != null) {
			mProductButton.setTitleLot(mLot.getDisplayName());
		} else if (mPackOperation.getLot() != null) {
			mProductButton.setTitleLot(mPackOperation.getLot().getValue());
		}

		if (isTracking()) {
			mProductButton.setVisibilityLot(true);
			mProductButton.setEnabledLot(true);
		} else {
			mProductButton.setVisibilityLot(false);
		}

		// The split button only becomes visible when the planned quantity is above 1. It is
		// enabled when the entered quantity is positive and differs from the plan, so with a plan
		// of 10, entering 4 enables it while entering 0 or 10 does not.
		if (mPackOperation.getProductQTY() > 1) {
			mSplitButton.setVisibility(View.VISIBLE);
		}
		mSplitButton.setEnabled(getQTY() > 0 && getQTY() != mPackOperation.getProductQTY());

		mInvNumPad.setConfirmEnabled(getQTY() >= 0);
	}

	/**
	 * The leading "|" ORs the two terms. It matches packages with no location, or packages in the
	 * destination, using the local choice first and the operation's destination otherwise.
	 */
	private Object[] getDomainForDestinationPackage() {
		Object[] domain = {"|", OEDomain.eq("location_id", false),
				OEDomain.eq("location_id", mDestinationData != null ? mDestinationData.getId() : mPackOperation.getDestination().getKey())};
		return domain;
	}

	private Object[] getDomainForDestinationLocation() {
		List<Object> domain=new ArrayList<>();
		if (warehouse.getCompanyId() != null) {
			domain.add(OEDomain.in("company_id", Arrays.asList(warehouse.getCompanyId().getKey(), false)));
		}
		return domain.toArray();
	}

	/**
	 * Returns false when there is no operation, so the lot and serial checks below are false too.
	 */
	private boolean isTracking() {
		if (mPackOperation != null)
			return mPackOperation.isTracking();
		return false;
	}

	private boolean isSerialTracking() {
		return isTracking() && mPackOperation.isSerialTracking();
	}

	private boolean isLotTracking() {
		return isTracking() && mPackOperation.isLotTracking();
	}

	/**
	 * A tracked product needs a lot, either chosen here or already on the line. Only locally
	 * chosen fields are sent, and qty_done is always included. The validate flag decides what
	 * happens after a successful save.
	 */
	private void confirm(boolean validate){
		if (    isTracking() &&
				mLot == null &&
				mPackOperation.getLot() == null) {
			Toast.makeText(mActivity, R.string.toast_scan_lot, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
			return;
		}

		ErpRecord packOperationData = new ErpRecord();
		if(mDestinationData != null)
			packOperationData.put("location_dest_id", mDestinationData.getId());
		if (mLot != null)
			packOperationData.put("lot_id", mLot.getId());
		if(mDestinationPackage != null)
			packOperationData.put("result_package_id", mDestinationPackage.getId());

		packOperationData.put("qty_done",getQTY());
		updatePackOperationLine(mPackOperation.getId(), packOperationData, validate);
	}

	/**
	 * On success it either validates the picking with the same dialog or closes the screen. Every
	 * failure only hides the dialog, so the user stays here and can retry.
	 */
	private void updatePackOperationLine(ErpId packOperationId, ErpRecord data, boolean validate) {
		final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
		final ErpService service = ErpService.getInstance();

		service.getDataService().updateModel(data, packOperationId, PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
			@Override
			public void onSuccess(ErpBooleanResponse result) {
				if (validate) {
					loadPicking(dialog);
				} else {
					finish(dialog);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				DialogUtil.hideDialog(dialog);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.hideDialog(dialog);
			}

			@Override
			public void onFail(ErpBaseResponse response) {
				super.onFail(response);
				DialogUtil.hideDialog(dialog);
			}
		}, true);
	}

	/**
	 * Sends one update to the operation's stock move with two move_line_ids commands. The first
	 * creates a new line with the entered quantity done, copying picking, product, source,
	 * destination, unit, lot and owner. The second lowers this line's reserved quantity by that
	 * amount, so a reserve of 10 with 4 entered becomes 6.
	 */
	private void splitPackOperation() {
		final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
		// The StockPicking is only used as a record container for the stock.move update.
		StockPicking data = new StockPicking(new ErpRecord()); // fake record to fill object inside
		HashMap<String, Object> packOperationData = new HashMap<>();
		HashMap<String, Object> packOperationUpdate = new HashMap<>();
		float qty = getQTY();
		packOperationData.put("picking_id", mPackOperation.getPicking().getKey());
		packOperationData.put("product_id", mPackOperation.getProduct().getKey());
		packOperationData.put("location_id", mPackOperation.getLocation().getKey());
		if(mDestinationData != null) {
			packOperationData.put("location_dest_id", mDestinationData.getId());
		} else {
			packOperationData.put("location_dest_id",  mPackOperation.getDestination().getKey());
		}
		if(mDestinationPackage != null)
			packOperationData.put("result_package_id" ,mDestinationPackage.getId());
		packOperationData.put("product_uom_id",mPackOperation.getUnitOfMeasure().getKey());
		packOperationData.put("qty_done",qty);

		// The local lot wins over the operation's lot, as in refreshUI.
		if (mLot != null){
			packOperationData.put("lot_id", mLot.getId());
		} else if(mPackOperation.getLot() != null){
			packOperationData.put("lot_id", mPackOperation.getLot().getKey());
		}


		if (mPackOperation.getOwner() != null) {
			packOperationData.put("owner_id", mPackOperation.getOwner().getKey());
		}

		packOperationUpdate.put(PackOperation.getReservedQtyField(), ValueHelper.scale(mPackOperation.getProductUomQTY() - qty));
		data.put("move_line_ids",
				Arrays.asList(new OE2ManyCreateOperation(new ErpRecord(packOperationData)),
				new OE2ManyUpdateOperation(mPackOperation.getId(), new ErpRecord(packOperationUpdate))));

		ErpService.getInstance().getDataService().updateModel(data,
				mPackOperation.getMoveId().getKey(), "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
					@Override
					public void onSuccess(ErpBooleanResponse result) {
						finish();
					}

					@Override
					public void onFinish() {
						// onFinish hides the dialog whether or not the update succeeded; only
						// success closes the screen.
						super.onFinish();
						DialogUtil.hideDialog(dialog);
					}
				});
	}

	@Override
	public void onScan(String scannedData) {
		List<ItemSearchTask.SearchProfile> profiles=new ArrayList<>();
		mDestinationPackageProfile.scannerSettings= new BarcodeSettings(BarcodeType.UNKNOWN,"name", getDomainForDestinationPackage());
		profiles.add(mDestinationProfile);
		profiles.add(mPackagingTypeProfile);
		profiles.add(mProductProfile);
		if(isTracking()){
			profiles.add(mLotProfile);
		}
		if(isPackageEnable()) profiles.add(mDestinationPackageProfile);
		setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
		super.onScan(scannedData);
	}

	/**
	 * Both showToast overloads use the warning style, while the showToastPositive overloads use
	 * the normal toast.
	 */
	private void showToast(String msg) {
		DialogUtil.showWrongToast(mActivity, msg);
	}

	private void showToast(String msg, int iconResId) {
		DialogUtil.showWrongToast(mActivity, msg, iconResId);
	}

	private void showToastPositive(String msg) {
		DialogUtil.showToast(mActivity, msg);
	}

	private void showToastPositive(String msg, int iconResId) {
		DialogUtil.showToast(mActivity, msg, iconResId);
	}

	@Override
	public void countChanged() {
		refreshUI();
	}

	/**
	 * Builds the argument bundle that onCreate expects, with the operation and a non-null
	 * warehouse.
	 */
	public static PutawayLineFragment newInstance(PackOperation packOperation, Warehouse warehouse) {

		PutawayLineFragment fragment = new PutawayLineFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_PACK_OPERATION, packOperation);
		bundle.putSerializable(ARG_WAREHOUSE, warehouse);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reads the putaway settings, so it is valid only after onCreateView has set mSettings.
	 */
	private boolean isPackageEnable() {
		return mSettings.isPackageEnable(mActivity);
	}

}
