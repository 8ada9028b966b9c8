/*
 * Drives a produce screen for one manufacturing order. It loads the mrp.production record, asks
 * the server for default values of an mrp.product.produce record, then runs that record's onchange
 * to get the component lines and the finished product's tracking mode. The lines are listed
 * through ManufacturingProductProduceLineAdapter, while scans, the lot picker and the quantity
 * dialogs fill in the finished product lot (mlotId), the quantity (currentQty) and per-line lots,
 * and the onchange runs again when the quantity changes. Pressing produce creates an
 * mrp.product.produce record from this state and calls its do_produce button, leaving the screen
 * when the server answers with a CloseWindowAction. The load steps must run in order, since each
 * one reads fields set by the step before.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingProductProduceLineAdapter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduce;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Scanner fragment whose state lives in mutable fields filled by asynchronous server callbacks:
 * mrpProducation first, then mrpProductProduce and currentQty, then trackingBy and
 * mrpProductProduceLines. Methods that dereference these without checks, such as produceProduct or
 * inputNewLot, assume the earlier loads have finished.
 */
public class ManufacturingProduceFragment extends BaseScannerFragment {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment";

    /**
     * Keys under which mCompleteCount, mData and mTodoArray are saved in onSaveInstanceState and
     * read back in onActivityCreated.
     */
    private static final String COMPLETE_COUNT = "StockPickingListFragment.COMPLETE_COUNT";
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    private static final String PACK_ARRAY = "StockPickingListFragment.PACK_ARRAY";

    /**
     * Tracking modes compared against trackingBy and against each line's product tracking; a null
     * or NONE line tracking means the line needs no lot.
     */
    public static final String SERIAL_TYPE = "serial";
    public static final String LOT_TYPE = "lot";
    public static final String NONE = "none";

    /**
     * Argument key for the production id; newInstance writes it and onCreate reads it back.
     */
    protected static final String ARG_MEP_PRUDUCTION_ID = "mrp.production_id";

    /**
     * Restored from saved state only below API 23 (Build.VERSION_CODES.M); when it holds elements,
     * onActivityCreated shows the screen without reloading.
     */
    protected List<StockMove> mData;

    private int mCompleteCount;

    protected boolean isSearchThreadBusy;

    private LoadingView mLoadingView;

    private ErpDataService mDataService;

    private ErpId mMrpProductionId;

    private ArrayList<PackOperation> mTodoArray;

    private RecyclerView mListView;
    private LinearLayout layoutLotSerial;
    private Button btnProduce,btnAddLot;
    private TextView lotTextView, lotTitleTextView, qtyTextView;
    /**
     * Lot or serial record chosen for the finished product; produceProduct refuses to run while it
     * is null and tracking is lot or serial.
     */
    private ErpId mlotId;

    /**
     * Tracking mode of the finished product, read from the onchange result's product_tracking
     * value; null until the first onchange succeeds, which makes isTracking false.
     */
    private String trackingBy;
    private MrpProducation mrpProducation;
    private MrpProductProduce mrpProductProduce;
    private List<MrpProductProduceLine> mrpProductProduceLines;
    private ManufacturingProductProduceLineAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Retry handler for the loading view: restarts the whole load chain from the production
     * record.
     */
    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.startLoading();
            loadManufacturingOrder(mMrpProductionId);
        }
    };
    /**
     * Quantity to produce. It is seeded from the wizard defaults, changed by the quantity dialogs
     * and by lot search or creation, and sent both in the onchange and in the created record.
     */
    private float currentQty = 0;

    /**
     * Creation path that sets the production id argument; onCreate calls getSerializable on
     * getArguments() with no null check, so a fragment built without these arguments fails there.
     */
    public static ManufacturingProduceFragment newInstance(ErpId mrpProductionId){
        ManufacturingProduceFragment manufacturingProduceFragment = new ManufacturingProduceFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_MEP_PRUDUCTION_ID, mrpProductionId);
        manufacturingProduceFragment.setArguments(arguments);
        return manufacturingProduceFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as ErpBaseActivity so later code can set action bar titles and open dialogs through
        // it; the cast throws ClassCastException if the host activity is another type.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mMrpProductionId = (ErpId) getArguments().getSerializable(ARG_MEP_PRUDUCTION_ID);
    }

    private static ItemSearchTask.SearchProfile[] createSearchProfileArray(int size) {
        return new ItemSearchTask.SearchProfile[size];
    }

    @Override
    public void onScan(String code) {
        super.onScan(code);
    }

    /**
     * Returns true only when every line is done, and an empty list yields true. Expects
     * mrpProductProduceLines to be non-null, as set by onChangeMrpProductProduce or displayData.
     */
    private boolean isAllLineDone(){
        for(MrpProductProduceLine line : mrpProductProduceLines){
            if(!line.isDone()) return false;
        }
        return true;
    }

    @Override
    protected void handleScannedCode(String barcode) {

        // Every scan is looked up as a finished product lot or serial with quantity 0, so a match
        // opens the lot dialog and a miss asks to create one.
        findLotItem(barcode);

    }

    @Override
    protected void processScanResult(String barcode, int actionCode, ErpRecord record) {
        // Routes lookups by request code: product scans select lines through applyProduct, and lot
        // scans assign or confirm component lots through confirmSerial. A null record means the
        // barcode matched nothing.
        switch (actionCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                //保存根据条形码查找产品的结果
                if (record == null) {
                    showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
                } else {
                    applyProduct(record);
                }
                break;
            case REQUEST_CODE_SCAN_LOT: {
                //保存根据条形码查找电池或批次的结果
                if (record == null) {
                    showWrongScan(getString(R.string.value_not_associated_component, barcode));
                } else {
                    confirmSerial(record);
                }
                break;
            }
        }
    }

    /**
     * Product of the first focused line, or null when no line has focus.
     */
    private ErpIdPair getFocusProduct(){
        for(MrpProductProduceLine line : mrpProductProduceLines){
            if(line.isFocus()){
                return line.getProduct();
            }
        }
        return null;
    }

    /**
     * Matches a scanned lot record against the component lines in two passes. First, every line
     * whose lot equals the record is marked done. Only when none matched is the record assigned as
     * lot to the first unfinished line whose product equals the lot's product, which also marks
     * that line done. Example: lines A and B both for product P, A already done; scanning a new
     * lot L2 of P skips A and fills B.
     */
    private void confirmSerial(ErpRecord record) {

        boolean isDone = false;
        for(MrpProductProduceLine line : mrpProductProduceLines){
            if(line.getLot() != null && ValueHelper.eq(line.getLot(),record)){
                line.setDone(true);
                mAdapter.notifyDataSetChanged();
                isDone = true;
            }
        }
        if(!isDone){
            for(MrpProductProduceLine line : mrpProductProduceLines){
                if(!line.isDone() && ValueHelper.eq(line.getProduct(),new StockProductionLot(record).getProduct())){
                    updateLotMaterialProduct(line, new ErpIdPair(record));
                    break;
                }
            }
        }

        // Once no line is left open, prompts for the finished product's serial or lot when it is
        // tracked, and otherwise reports done.
        if(isAllLineDone()){
            String str = getString(R.string.done);
            if(isSerialTracking())
                str = getString(R.string.scan_serial_for_product,mrpProducation.getProductId()!= null ? mrpProducation.getProductId().getValue() : "");
            else if(isLotTracking())
                str = getString(R.string.scan_lot_for_product,mrpProducation.getProductId()!= null ? mrpProducation.getProductId().getValue() : "");

            showMess(str);
        }
    }

    /**
     * Checks the scanned product against the lines before changing anything, so an unknown product
     * leaves the current focus untouched.
     */
    private void applyProduct(ErpRecord productRecord) {
        boolean found = false;
        for(MrpProductProduceLine line : mrpProductProduceLines){
            if(ValueHelper.eq(line.getProduct(),productRecord)){
                found = true;
                break;
            }
        }
        if(!found){
            showMess(R.string.product_not_found);
            return;
        }

        // Focus is cleared on all lines first, so only lines of the newly scanned product end up
        // focused.
        for(MrpProductProduceLine li : mrpProductProduceLines){
            li.setFocus(false);
        }

        // For matching lines, an untracked line is marked done and the loop stops there. Tracked
        // lines are focused and the loop goes on, so several tracked lines of one product can be
        // focused together. Example: lines P(lot), P(lot), Q; scanning P focuses the first two.
        for(MrpProductProduceLine line : mrpProductProduceLines){
            if(!ValueHelper.eq(line.getProduct(),productRecord)) continue;

            if(line.getProductTracking() == null || line.getProductTracking().equals(NONE)){
                line.setDone(true);
                break;
            }else line.setFocus(true);
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here. The add-lot button starts hidden and is shown by
        // updateButtonName only for lot or serial tracking.
        final View layout = inflater.inflate(R.layout.fragment_manufacturing_produce, container, false);
        mLoadingView = layout.findViewById(R.id.loading_view);

        btnProduce = layout.findViewById(R.id.btnProduce);
        btnAddLot = layout.findViewById(R.id.btnAddLot);
        btnAddLot.setVisibility(View.GONE);
        lotTextView = layout.findViewById(R.id.lot_text_view);
        lotTitleTextView = layout.findViewById(R.id.text_view_lot_title);
        qtyTextView = layout.findViewById(R.id.qty_text_view);
        layoutLotSerial =  layout.findViewById(R.id.layoutLotSerial);

        // Produce sends the current state to the server; the add button chooses between the
        // quantity dialog and the lot picker.
        btnProduce.setOnClickListener((v) -> produceProduct());
        btnAddLot.setOnClickListener(v -> addLotManually());

        //创建页面或者重新试一次的监听
        mLoadingView.setOnReloadClickListener(onReloadListener);

        //初始化列表
        initList(layout);

        return layout;
    }

    /**
     * 设置订单单号
     */
    private void setTitle() {
        // Titles the screen with the produced and planned quantities, passed as the two arguments
        // of format_num_num, combined with the product name; the subtitle is the order reference.
        // Skipped until the production record has loaded, since onResume can run before that.
        if(mrpProducation != null){
            String moOrderName = getString(R.string.format_num_num, ValueHelper.floatToString(mrpProducation.getQtyProduced()), ValueHelper.floatToString(mrpProducation.getProductQty()));

            mActivity.setActionBarTitle(getString(R.string.format_num_text, moOrderName , mrpProducation.getProductId().getValue()));
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }
    }

    /**
     * 添加入库批次
     */
    private void addLotManually() {
        // Untracked products need only a quantity, so the quantity dialog opens. Tracked products
        // open the lot picker restricted to the finished product: picking an existing lot passes
        // its name and id to inputNewLot, and typing a new name passes a null id.
        if(!isTracking()){
            inputCountProduct();
        }else{
            LotPickerDialogFragment fragment = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), true, mrpProducation.getProductId().getKey());
            fragment.setModelPickerListener(new LotPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpIdPair modelId) {
                    inputNewLot(modelId.getValue(), modelId.getKey());
                }

                @Override
                public void createNewRecord(String name) {
                    inputNewLot(name, null);
                }
            });
            //显示搜索或者创建序列号或者批次输入框
            fragment.show(mActivity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //显示单号
        setTitle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the counters and, below API 23 only, the line data written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mData = (List<StockMove>) savedInstanceState.getSerializable(STATE_DATA);
            }

            mTodoArray = (ArrayList<PackOperation>) savedInstanceState.getSerializable(PACK_ARRAY);
            mCompleteCount = savedInstanceState.getInt(COMPLETE_COUNT);
        }
        //设置搜索的扫码的类别
        setSearchProfile(mLotProfile);

        // With restored data the list is rebuilt directly. Otherwise the load chain starts:
        // production record, then wizard defaults, then onchange.
        if (mData != null && mData.size() != 0) {
            //使用默认的值显示页面
            displayData();
        } else {
            //开始加载数据
            mLoadingView.startLoading();
            //加载生产单
            loadManufacturingOrder(mMrpProductionId);
        }
    }

    /**
     * Hides the lot/serial block when the product is not tracked, otherwise labels the add button by tracking type.
     */
    private void updateButtonName() {
        // isTracking is false for null, empty or any value other than lot or serial, so the lot
        // block is hidden in all of those cases.
        if(!isTracking())
            layoutLotSerial.setVisibility(View.GONE);
        else{
            if(trackingBy.equals(LOT_TYPE)){
                btnAddLot.setText(R.string.add_lot);
                lotTitleTextView.setText(R.string.label_lot);
            }
            if(trackingBy.equals(SERIAL_TYPE)){
                btnAddLot.setText(R.string.add_serial);
                lotTitleTextView.setText(R.string.serial_short);
            }
            btnAddLot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the list with a new adapter on each call, so it can run again after every onchange.
     * The null guard lets the list show empty when no onchange has produced lines yet.
     */
    private void displayData() {
        updateUI();

        mLoadingView.stopLoading(false);
        if(mrpProductProduceLines == null)  mrpProductProduceLines = new ArrayList<>();
        mAdapter = new ManufacturingProductProduceLineAdapter(mActivity, mrpProductProduceLines, new ManufacturingProductProduceLineAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int viewId, MrpProductProduceLine item) {
                // Only tracked component lines react to taps. The picker lists lots of that line's
                // product, and picking one assigns it to the line and marks the line done;
                // creating a new name from this picker does nothing.
                if(item.getProductTracking()!= null && !item.getProductTracking().equals(NONE)){
                    LotPickerDialogFragment fragment = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), false, item.getProduct().getKey());
                    fragment.setModelPickerListener(new LotPickerDialogFragment.ModelPickerListener() {
                        @Override
                        public void pickedSingleModel(ErpIdPair modelId) {
                            updateLotMaterialProduct(item, modelId);
                        }

                        @Override
                        public void createNewRecord(String name) {

                        }
                    });
                    //显示搜索或者创建序列号或者批次输入框
                    fragment.show(mActivity.getSupportFragmentManager(), "dialog");
                }
            }
        }, (i, pack) -> {});
        // updateButtonName runs last so the lot block reflects the trackingBy set by the latest
        // onchange.
        mListView.setAdapter(mAdapter);

        updateButtonName();
    }

    /**
     * Assigns a lot to a component line, marks it done and redraws the list; produceProduct later
     * sends this lot_id with the line.
     */
    private void updateLotMaterialProduct(MrpProductProduceLine item, ErpIdPair modelId) {
        item.setDone(true);
        item.put("lot_id", modelId);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only for lot or serial tracking; null, empty or none count as untracked.
     */
    private boolean isTracking() {
        return isSerialTracking() || isLotTracking();
    }

    private boolean isSerialTracking() {
        if(ValueHelper.isEmpty(trackingBy)) return false;
        return trackingBy.equals(SERIAL_TYPE);
    }

    private boolean isLotTracking() {
        if(ValueHelper.isEmpty(trackingBy)) return false;
        return trackingBy.equals(LOT_TYPE);
    }

    /**
     * Does nothing until the production record exists. Otherwise it shows currentQty, refreshes
     * the title and reveals the produce button.
     */
    private void updateUI() {
        if(mrpProducation == null) return;
        qtyTextView.setText(ValueHelper.floatToString(currentQty));

        setTitle();
        btnProduce.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up list
     */
    private void initList(final View layout) {
        // setHasFixedSize tells RecyclerView that item changes do not resize the list view itself.
        mListView = (RecyclerView) layout.findViewById(R.id.list);
        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLayoutManager);
    }

    private void loadManufacturingOrder(ErpId productionId) {
        // First step of the load chain: loads the production fields named by MrpProducation for
        // this one id. On success, the wizard defaults are requested next, because they need
        // mrpProducation's id.
        ErpService.getInstance().getDataService().loadModelData(
                "mrp.production",
                Collections.singleton(productionId),
                MrpProducation.fields(MrpProducation.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse object) {
                        // An empty result stops here; only a found record continues to the wizard
                        // defaults.
                        if (!object.getResult().isEmpty()) {
                            mrpProducation = new MrpProducation(object.getResult().get(0));
                            getDefaultMrpProductProduce();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse rawResponse) {
                        // Both failure paths call stopLoading(true), while the success path relies
                        // on onFinish calling stopLoading().
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                }
        );
    }

    /**
     * Asks the server to recompute an mrp.product.produce record for the current quantity and
     * rebuilds the component lines from the answer. Requires mrpProducation and a data service
     * that is an ErpV8DataService, since the cast below throws ClassCastException otherwise. A
     * progress dialog covers the call and is hidden on success and in each failure callback.
     */
    private void onChangeMrpProductProduce() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);

        ErpV8DataService v8DataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        final List<Object> argumentsList = new ArrayList<>();


        // The record starts with the order, its product, currentQty and an empty line list, so the
        // server fills in the lines for that quantity.
        final ErpRecord mrpProductProduceMap = new ErpRecord();
        mrpProductProduceMap.put("production_id", mrpProducation.getId());
        mrpProductProduceMap.put("product_id", mrpProducation.getProductId().getKey());
        mrpProductProduceMap.put(MrpProductProduce.getProductQtyField(), currentQty);
        mrpProductProduceMap.put("product_tracking", false);
        mrpProductProduceMap.put(MrpProductProduce.getProduceLineField(), new ArrayList<>());

        // The context carries the production as the active record, merged with the user context.
        // User context entries are put last, so they win on equal keys.
        ActiveActionContext activeActionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");

        Map<String, Object> zwMapContext = new HashMap<>();
        zwMapContext.putAll(activeActionContext.createContext());
        zwMapContext.putAll(ErpService.getInstance().getSession().getUserContext());

        // Field map for the onchange call. It lists the wizard's fields and, under dotted names,
        // the fields of each produce line; which line fields are listed depends on isV11AndHigher.
        HashMap<String, String> filedsV9 = new HashMap<>();
        filedsV9.put(MrpProductProduce.getProductQtyField(), "1");
        filedsV9.put("product_id", "1");
        filedsV9.put("production_id", "");
        filedsV9.put(MrpProductProduce.getProduceLineField(), "");

        filedsV9.put("product_uom_id", "");
        filedsV9.put("product_tracking", "");
        filedsV9.put(MrpProductProduce.getLotField(), "");
        filedsV9.put(MrpProductProduce.getProduceLineField() + ".product_id", "1");
        filedsV9.put(MrpProductProduce.getProduceLineField() + ".lot_id", "1");
        if (ErpService.getInstance().isV11AndHigher()) {
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".product_uom_id", "");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".product_tracking", "1");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".qty_to_consume", "");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".qty_reserved", "");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".qty_done", "1");
        } else {
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".move_id", "");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".quantity", "");
            filedsV9.put(MrpProductProduce.getProduceLineField() + ".quantity_done", "");
        }
        filedsV9.put(MrpProductProduce.getProduceLineField() + ".move_id", "0");

        v8DataService.callOnChangeFunction("mrp.product.produce",
                mrpProductProduceMap,
                new Object[]{}, filedsV9,
                zwMapContext, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {

                        // Snapshot of the old lines, taken before the field is reassigned; the
                        // matching loop below reads it.
                        List<MrpProductProduceLine> originLines = new ArrayList<>();
                        if(mrpProductProduceLines!=null)
                            originLines = new ArrayList<>(mrpProductProduceLines);

                        // The list is emptied before the result is checked; when the result value
                        // is null, it stays empty and displayData is not called.
                        mrpProductProduceLines = new ArrayList<>();
                        if(response.result.getValue() != null){
                            trackingBy = (String) response.result.getValue().get("product_tracking");

                            // The line field arrives as a list of commands. Only three-element
                            // lists whose third element is a Gson LinkedTreeMap are read, and that
                            // map holds the line's values.
                            Object line = response.result.getValue().get(MrpProductProduce.getProduceLineField());
                            if(line instanceof List){
                                for (Object object : (List<?>) line){
                                    if(object instanceof List){
                                        if(((List<?>) object).size() == 3 && ((List<?>) object).get(2) instanceof LinkedTreeMap<?,?>){
                                            ErpRecord record = new ErpRecord((LinkedTreeMap<String, Object>) ((List<?>) object).get(2));
                                            MrpProductProduceLine productProduceLine = new MrpProductProduceLine(record);
                                            // keep the state of lines that were already on screen
                                            for(MrpProductProduceLine temp : originLines){
                                                // Lines are matched with ValueHelper.eq; the first
                                                // old match supplies its state, and later matches
                                                // are ignored.
                                                if(ValueHelper.eq(temp,productProduceLine)){
                                                    productProduceLine.setDone(temp.isDone());
                                                    productProduceLine.setFocus(temp.isFocus());

                                                    if(temp.getLot()!= null){
                                                        productProduceLine.put("lot_id",temp.getLot());
                                                    }
                                                    break;
                                                }
                                            }
                                            mrpProductProduceLines.add(productProduceLine);
                                        }
                                    }
                                }
                            }

                            // Redraws only after trackingBy and the lines are set, because
                            // displayData relabels the lot block from trackingBy.
                            displayData();
                        }
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse rawResponse) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        super.onFailure(statusCode, headers, errorResponse, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Builds the mrp.product.produce record from the screen state and creates it, then doProduce
     * runs its do_produce button. When the product is tracked, a lot or serial is required first.
     */
    private void produceProduct() {
        if(isTracking() && mlotId == null){
            showMess(R.string.input_lot_serial);
            return;
        }

        mDataService = ErpService.getInstance().getDataService();

        ErpRecord record = new ErpRecord();
        record.put(MrpProductProduce.getProductQtyField(), currentQty);
        record.put("production_id", mrpProducation.getId());
        // The lot field is sent whenever trackingBy is non-null, including the none value, where
        // mlotId may be null.
        if(trackingBy != null){
            record.put(MrpProductProduce.getLotField(), mlotId);
        }
        record.put("product_tracking",trackingBy);

        // Each line becomes a three-element list of 0, 0 and the line values. Every line must have
        // a product, a move and a unit of measure here, since their keys are read without null
        // checks.
        List<List<Object>> lineList = new ArrayList<>();
        for(MrpProductProduceLine line : mrpProductProduceLines){
            List<Object> lineCommand = new ArrayList<>();
            lineCommand.add(0);
            lineCommand.add(0);
            ErpRecord lineValues = new ErpRecord();

            if(line.getLot()!= null)
                lineValues.put("lot_id",line.getLot().getKey());

            lineValues.put("product_id",line.getProduct().getKey());
            lineValues.put("qty_done",line.getQtyDone());
            lineValues.put("move_id",line.getMoveId().getKey());

            lineValues.put("product_tracking",line.getProductTracking());
            lineValues.put("product_uom_id",line.getProductOum().getKey());

            // Only V13 servers get the planned and reserved quantities.
            if(ErpService.getInstance().isV13()){
                lineValues.put("qty_to_consume",line.getQtyToConsume());
                lineValues.put("qty_reserved",line.getQtyReserved());
            }
            lineCommand.add(lineValues);
            lineList.add(lineCommand);
        }
        record.put(MrpProductProduce.getProduceLineField(), lineList);


        final ProgressDialog mProgressDialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);
        ActiveActionContext activeActionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");

        // A null result stops here; a created id is passed straight to doProduce.
        mDataService.createModel(record,"mrp.product.produce", activeActionContext.createContext(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse object) {
                DialogUtil.hideDialog(mProgressDialog);
                if(object.getResult() != null){
                    ErpId produceId = object.getResult();
                    doProduce(produceId);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                DialogUtil.hideDialog(mProgressDialog);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                DialogUtil.hideDialog(mProgressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse rawResponse) {
                super.onFail(rawResponse);
                DialogUtil.hideDialog(mProgressDialog);
            }

        });


    }

    /**
     * Presses do_produce on the created record, with the production as the active record. The
     * screen closes only when the returned action is a CloseWindowAction; any other result leaves
     * it open.
     */
    public void doProduce(ErpId produceId){

        ActiveActionContext activeActionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        ErpDataService dataService = ErpService.getInstance().getDataService();

        Set<ErpId> objects = Collections.singleton(produceId);
        dataService.callButton(
                "mrp.product.produce",
                objects,
                "do_produce",
                activeActionContext.createContext(),
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>(){
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        if(response.result != null && response.result instanceof CloseWindowAction){
                            finishProduce();
                        }
                    }
                }, true);
    }

    private void finishProduce() {
        mActivity.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Line data is written only below API 23. mCompleteCount is written only when non-zero,
        // which still restores the same value because getInt defaults to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(mData != null) {
                outState.putSerializable(STATE_DATA,(Serializable) mData);
            }
        }
        if(mTodoArray != null) {
            outState.putSerializable(PACK_ARRAY, mTodoArray);
        }
        if(mCompleteCount != 0) {
            outState.putInt(COMPLETE_COUNT, mCompleteCount);
        }
    }

    /**
     * Second step of the load chain: fetches default values of mrp.product.produce with the
     * production as the active record. A non-empty answer becomes mrpProductProduce, whose
     * quantity seeds currentQty before the onchange runs; an empty answer ends the chain. The
     * progress dialog is hidden in onFinish.
     */
    private void getDefaultMrpProductProduce() {
        ActiveActionContext activeActionContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        ErpDataService dataService = ErpService.getInstance().getDataService();
        final ProgressDialog mProgressDialog;
        mProgressDialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        dataService.getDefaultValues("mrp.product.produce", MrpProductProduce.fields(MrpProductProduce.getFields()), activeActionContext.createContext(), null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                if(!response.result.isEmpty()){
                    mrpProductProduce = new MrpProductProduce(new ErpRecord(response.result));
                    currentQty = mrpProductProduce.getProductQty();

                    onChangeMrpProductProduce();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFail(ErpBaseResponse rawResponse) {
                super.onFail(rawResponse);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(mProgressDialog);
            }
        });
    }

    /**
     * Handles a lot or serial name chosen for the finished product. The name comes with the id of
     * an existing lot, or with null when a new one should be created; the id is what ends up in
     * mlotId.
     */
    private void inputNewLot(String name, ErpId productId) {

        // With serial tracking and a name, the dialog is skipped and that serial is searched with
        // quantity 1, which creates it if missing. This branch is tested first, so the next one
        // runs only when ValueHelper.isEmpty(name) holds, for example serial tracking, empty name
        // and an id given.
        if(isSerialTracking() && !ValueHelper.isEmpty(name)){
            findLotItem(name,1);
            return;
        }else if(isSerialTracking() && productId != null){
            lotTextView.setText(name);
            mlotId = productId;

            updateUI();
            return;
        }

        // Lot tracking, or serial tracking without a name, opens a dialog for the lot name and
        // quantity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_lot_dialog, null);
        builder.setView(view);
        final EditText lotNameEditText = (EditText) view.findViewById(R.id.lot_name_text_view);
        //设置默认序列号字段文本信息
        if(name != null) lotNameEditText.setText(name);
        //是否可以编辑清除，添加序列号的ID字段
        if(productId!=null) lotNameEditText.setEnabled(false);

        // The quantity defaults to the wizard's planned quantity and is locked for serials.
        final EditText lotQuantityEditText = (EditText) view.findViewById(R.id.lot_quantity_text_view);
        lotQuantityEditText.setText(String.valueOf(mrpProductProduce.getProductQty()));
        if (isSerialTracking())
            lotQuantityEditText.setEnabled(false);
        builder.setTitle(getString(R.string.enter_lot_data));
        // Accepts only a non-empty name and a quantity above 0 and at most the wizard's planned
        // quantity. With a planned 10, entering 0 or 12 shows the snackbar and applies nothing,
        // while 4 goes on.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (ValueHelper.isEmpty(lotNameEditText.getText()) ||
                    ValueHelper.isEmpty(lotQuantityEditText.getText()) ||
                    ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) <= 0 ||
                    (ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) > mrpProductProduce.getProductQty())) {
                //在Activity最底部显示信息
                Snackbar messageSB = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_LONG);
                ((TextView) (messageSB.getView().findViewById(R.id.snackbar_text)))
                        .setTextColor(Color.WHITE);

                messageSB.show();
            } else {
                // Without an id, the name is searched with the entered quantity. That quantity is
                // above 0, so a missing lot is created by generateLot rather than offered through
                // askToCreateNewLot.
                if(productId == null){
                    if (ValueHelper.isEmpty(lotNameEditText.getText().toString())) {
                        showMess(R.string.correct_data);
                    } else {
                        findLotItem(lotNameEditText.getText().toString(), ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()));
                    }
                }else{
                    // With an existing lot, that lot becomes the finished product lot. The
                    // onchange runs again only when the quantity differs from currentQty, for
                    // example a change from 10 to 4.
                    lotTextView.setText(name);
                    mlotId = productId;
                    dialog.dismiss();

                    if(ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) != currentQty){
                        currentQty = ValueHelper.dataToFloat(lotQuantityEditText.getText().toString());
                        onChangeMrpProductProduce();
                    }

                    updateUI();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Quantity-only version of the lot dialog for untracked products, with the name field hidden.
     */
    private void inputCountProduct() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_lot_dialog, null);
        builder.setView(view);
        final EditText lotNameEditText = (EditText) view.findViewById(R.id.lot_name_text_view);
        lotNameEditText.setVisibility(View.GONE);

        final EditText lotQuantityEditText = (EditText) view.findViewById(R.id.lot_quantity_text_view);
        lotQuantityEditText.setText(String.valueOf(mrpProductProduce.getProductQty()));

        builder.setTitle(getString(R.string.quantity));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Same bounds as the lot dialog: above 0 and at most the wizard's planned quantity.
            if (ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) <= 0 ||
                    (ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) > mrpProductProduce.getProductQty())) {

                //在Activity最底部显示信息
                Snackbar messageSB = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_LONG);
                ((TextView) (messageSB.getView().findViewById(R.id.snackbar_text)))
                        .setTextColor(Color.WHITE);

                messageSB.show();
            } else {
                dialog.dismiss();

                // The onchange runs again only on a real change, so confirming an unchanged
                // quantity does not rebuild the lines.
                if(ValueHelper.dataToFloat(lotQuantityEditText.getText().toString()) != currentQty){
                    currentQty = ValueHelper.dataToFloat(lotQuantityEditText.getText().toString());
                    onChangeMrpProductProduce();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Confirms creating a lot or serial named by an unmatched scan. Accepting passes the name with
     * no id to inputNewLot, so serials go through a quantity-1 search that creates them, while
     * lots open the name and quantity dialog.
     */
    private void askToCreateNewLot(String s) {

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.create)
                .setMessage(
                        isSerialTracking()
                                ? getString(R.string.serial_not_found_ask_create,  s)
                                : getString(R.string.lot_not_found_ask_create,  s))
                .setOkAction(R.string.create, () -> {
                    inputNewLot(s, null);
                })
                .show();
    }

    /**
     * Searches given code in Lot and Serial model
     *
     * @param query Barcode or serial code
     */
    protected void findLotItem(final String query) {
        // Quantity 0 marks a lookup started by a scan: a miss asks before creating, and a hit
        // opens the lot dialog.
        findLotItem(query, 0);
    }
    /**
     * Searches the lot model for query on every configured barcode field, and qty selects the
     * outcome. With 0, it asks before creating or opens the dialog. With a positive value, it
     * creates a missing lot or applies a found one directly with that quantity.
     */
    protected void findLotItem(final String query, final float qty) {

        final ErpDataService service = ErpService.getInstance().getDataService();

        IWarehouseConfig config = Config.Warehouse.configFactory.config(mActivity);

        Set<String> fields = new HashSet<>();
        // Falls back to id, name and display_name when StockProductionLot defines no fields.
        if(ValueHelper.isEmpty(StockProductionLot.getFields())){
            fields.add("id");
            fields.add("name");
            fields.add("display_name");
        }else{
            fields.addAll(Arrays.asList(StockProductionLot.getFields()));
        }

        // 按序列号或者批次查询
        List<Object> domains = new ArrayList<>();
        // The domain is the configured lot domain plus one OR over the barcode fields, each
        // compared for equality with query. An IllegalStateException from the settings shows a
        // toast, and the search still runs with whatever was added before it.
        try {
            domains.addAll(config.getLotSettings().getDomain());
            String[] barcodeFields = config.getLotSettings().getBarcodeFields();
            List<Object> objectList = new ArrayList<>();
            for (String field : barcodeFields) {
                objectList.add(OEDomain.eq(field, query));
            }
            Collections.addAll(domains, OEDomain.or(objectList));
        } catch (IllegalStateException e) {
            showMess(R.string.toast_invalid_barcode_field);
        }

        final AtomicResult<ErpDataResponse> result = new AtomicResult<>();
        JsonResponseHandler<ErpDataResponse> handler = new JsonResponseHandler<ErpDataResponse>(true) {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // No match: qty chooses between asking the user and creating the lot directly.
                if (response.getResult().getLength() < 1) {
                    if (qty == 0) {
                        askToCreateNewLot(query);
                    } else {
                        generateLot(query, qty);
                    }
                    return;
                }

                // Only the first matching record is used, and it must belong to the order's
                // finished product; a lot of another product is rejected with a toast.
                StockProductionLot productionLot = new StockProductionLot(response.getResult().getRecords().get(0));
                if (productionLot.getProduct().equals(mrpProducation.getProductId())) {
                    if(qty == 0){
                        inputNewLot(productionLot.getName(),productionLot.getId());
                    }else {
                        lotTextView.setText(productionLot.getName());
                        currentQty = qty;
                        mlotId = productionLot.getId();
                        onChangeMrpProductProduce();
                    }
                } else {
                    showMess(R.string.correct_data);
                }
            }

            @Override
            public void onFail(ErpBaseResponse rawResponse) {
                super.onFail(rawResponse);
                result.setResult(null);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                result.setResult(null);
            }
        };

        ErpPageController controller = new ErpPageController(0, 0, "");
        service.loadData(StockProductionLot.getModel(), fields, null, domains, controller, handler, true);
    }

    /**
     * Creates a lot of the finished product named query, then selects it with quantity qty.
     * qtyChanged is computed before currentQty is overwritten; swapping those two lines would make
     * them equal and skip the onchange. Example: with currentQty 10, qty 1 reruns the onchange for
     * 1, while qty 10 only refreshes the screen.
     */
    private void generateLot(String query, float qty) {
        mLoadingView.startLoading();
        ErpDataService dataService = ErpService.getInstance().getDataService();

        final StockProductionLot mStockProductionLot = new StockProductionLot(new ErpRecord());
        mStockProductionLot.put("name", query);
        mStockProductionLot.put("product_id", mrpProducation.getProductId().getKey());

        // Failures only stop the loading view, and mlotId keeps its earlier value.
        dataService.createModel(mStockProductionLot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse rawResponse) {
                super.onFail(rawResponse);
                mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpNewRecordResponse object) {
                mlotId = object.getResult();
                lotTextView.setText(query);
                boolean qtyChanged = qty != currentQty;
                currentQty = qty;
                mLoadingView.stopLoading();
                updateUI();
                if (qtyChanged) {
                    onChangeMrpProductProduce();
                }
            }
        });
    }

    /**
     * Shows specific message to user
     *
     * @param resId Resource id of a string to show
     */
    private void showMess(int resId) {
        Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows specific message to user
     *
     * @param message Message to show
     */
    private void showMess(String message) {
        // Shows a short toast with text that is already formatted, such as the prompts built in
        // confirmSerial.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
