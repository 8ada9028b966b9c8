/*
 * Shows one picking wave's header (responsible, state, documents, references) and runs its
 * actions: starting or continuing the transfer, rechecking availability, and closing the wave.
 * onCreate reads the arguments that newInstance stored. The host PickingWavesDetailActivity acts
 * as the listener and supplies the text, the operations to pick and the transfer start. refreshUI
 * prefers the wave the host holds over the local copy. Closing calls the model's done action,
 * reloads the wave's form data and repeats the done call until the state is DONE or five retries
 * have run, then opens the list screen.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads its state from the arguments Bundle, so create it through newInstance so the wave, state,
 * responsible and list type are present.
 */
public class PickingWaveDetailsMainFragment extends BaseFragment {
    private static final String ARG_STATE = "ARG_STATE";
    private static final String ARG_RESPONSIBLE = "ARG_RESPONSIBLE";
    private static final String ARG_PICKINGS = "ARG_PICKINGS";
    /**
     * Holds the whole serialized wave object, and onCreate derives mWaveId from it.
     */
    private static final String ARG_WAVE_ID = "ARG_WAVE_ID";
    private static final String ARG_LIST_TYPE = "PickingWaveDetailsMainFragment.ARG_LIST_TYPE";

    private StockPickingWaveState mWaveState;
    private StockPickingWave mWave;
    private String mResponsible;
    private TextView mResponsibleTextView, mStatusTextView, mDocsTextView, mReferencesView;
    private Button mStartWaveButton, mCheckAvailabilityButton, mFinishWaveButton;
    private long mWaveId;
    /**
     * Keeps the visibility that refreshUI last computed, so that onCreateView can apply it before
     * refreshUI runs again.
     */
    private int startButtonVisibility = View.GONE;
    /**
     * Counts the repeated done calls during one close attempt. It is reset on each finish click,
     * and tryValidateBatch stops retrying once it reaches 5.
     */
    private int trySetDoneCount = 0;
    /**
     * Taken from the host activity in onAttach. It is used without null checks in onCreateView,
     * onViewCreated and refreshUI.
     */
    private PackOperationsPageAdapter.PagerActivity mListener;
    private ListType type;

    public PickingWaveDetailsMainFragment() {
    }

    /**
     * Puts the state, wave and list type as Serializable values and the responsible as a String.
     * All four are read back in onCreate.
     */
    public static PickingWaveDetailsMainFragment newInstance(StockPickingWave wave, StockPickingWaveState state,
                                                             String responsible, ListType type) {
        PickingWaveDetailsMainFragment fragment = new PickingWaveDetailsMainFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STATE, state);
        args.putSerializable(ARG_WAVE_ID, wave);
        args.putSerializable(ARG_LIST_TYPE, type);
        args.putString(ARG_RESPONSIBLE, responsible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mListener = ((PickingWavesDetailActivity) getActivity());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWaveState = (StockPickingWaveState) getArguments().getSerializable(ARG_STATE);
            mResponsible = getArguments().getString(ARG_RESPONSIBLE);
            mWave = (StockPickingWave) getArguments().getSerializable(ARG_WAVE_ID);
            // With no wave argument, mWaveId stays 0, and mWave stays null until refreshUI takes
            // one from the host.
            if (mWave != null) {
                mWaveId = mWave.getId().longValue();
            }
            type = (ListType) getArguments().getSerializable(ARG_LIST_TYPE);
            // A missing list type falls back to batch picking. That choice also selects the batch
            // picking settings in setDoneStatus and the list opened after closing.
            if (type == null) {
                type = ListType.BATCH_PICKING;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_picking_wave_details_main, container, false);

        mResponsibleTextView = v.findViewById(R.id.pickingWaveResponsibleTextView);
        mStatusTextView = v.findViewById(R.id.state_id);
        mDocsTextView = v.findViewById(R.id.pickingWaveDocumentsTextView);
        mReferencesView = v.findViewById(R.id.references_tv);

        mStartWaveButton = v.findViewById(R.id.startPickingWaveButton);
        // Applies the last computed visibility right away. refreshUI below recomputes it from the
        // current operations.
        mStartWaveButton.setVisibility(startButtonVisibility);
        mStartWaveButton.setOnClickListener(view -> {
            // With no responsible, the current user is assigned first, and the transfer starts
            // only after that update succeeds.
            if (ValueHelper.isEmpty(mResponsible)) {
                updateWaveResponsible();
            } else {
                mListener.startTransfer();
            }
        });

        mCheckAvailabilityButton = v.findViewById(R.id.btn_check_availability);
        mCheckAvailabilityButton.setOnClickListener((View view) -> checkAvailability());
        mFinishWaveButton = v.findViewById(R.id.btn_finish_batch_picking);
        // Runs after every view lookup above, because refreshUI changes all three buttons.
        refreshUI();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!ValueHelper.isEmpty(mResponsible)) {
            mResponsibleTextView.setText(mResponsible);
        }

        // Needs mWaveState from the arguments. The label comes from the state's string resource.
        mStatusTextView.setText(getString(mWaveState.getResource()));
        if (mWaveState.equals(StockPickingWaveState.RUNNING)) {
            mStartWaveButton.setText(R.string.continue_label);
        }

        String docsString = mListener.getDocumentsString();
        if (!ValueHelper.isEmpty(docsString)) {
            mDocsTextView.setText(docsString);
        }

        mReferencesView.setText(mListener.getReferencesString());
    }

    /**
     * A single model update writes the session's user id and the RUNNING state to the wave record,
     * then starts the transfer.
     */
    private void updateWaveResponsible() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.user_assignment, mActivity);

        ErpRecord writeValue = new ErpRecord();
        writeValue.put("user_id", ErpService.getInstance().getSession().getUserId());
        writeValue.put("state", StockPickingWaveState.RUNNING.getValue());
        ErpService.getInstance().getDataService().updateModel(writeValue, new ErpId(mWaveId),
                StockPickingWave.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        DialogUtil.hideDialog(dialog);
                        mListener.startTransfer();
                    }

                    @Override
                    public void onFinish() {
                        // Hides the dialog here as well, so it is dismissed when the request
                        // finishes without reaching onSuccess.
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Calls the server's action_assign on the wave. On success the host reloads the wave, and the
     * buttons are refreshed when the call finishes.
     */
    protected void checkAvailability() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
        WarehouseService.shared().performAction(StockPickingWave.getModel(), mWave.getId(),
                "action_assign", new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        reload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                        refreshUI();
                    }
                }, true);
    }

    private void reload() {
        // Reloads only when hosted by PickingWavesDetailActivity. Under any other host the call
        // does nothing.
        if (getActivity() instanceof PickingWavesDetailActivity) {
            ((PickingWavesDetailActivity) getActivity()).loadWave();
        }
    }

    /**
     * Builds a validate-transfer handler whose first callback runs tryValidateBatch, then calls
     * the wave model's done method with this wave id. Each retry from tryValidateBatch comes back
     * here with a new progress dialog.
     */
    private void setDoneStatus() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        JsonResponseHandler handler =
                WarehouseService.shared().getValidateTransferHandler(getActivity(), () ->
                                tryValidateBatch(() -> {
                                    // Reached after the wave is reported DONE or the retries run
                                    // out. It shows a toast, then opens the list for the same list
                                    // type with the back stack above it cleared.
                                    Toast.makeText(getActivity(), getString(R.string.wave_processing_done, mWave.getName()), Toast.LENGTH_LONG).show();

                                    Intent intent = ListActivity.newInstance(getActivity(), type);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                        ),
                        () -> {

                        }, DialogUtil.showProgress(R.string.validate_transfer, mActivity),
                        type.equals(ListType.BATCH_PICKING) ?
                                WHTransferSettings.getInstance(mActivity, StockPickingZone.PICKING_WAVE).getBatchPickingSettings(mActivity) :
                                WHTransferSettings.getInstance(mActivity, StockPickingZone.CLUSTER_PICKING).getClusterPickingSettings(mActivity));

        // The method receives a one-element positional argument list holding the wave id, and no
        // keyword arguments.
        List waveIds = Collections.singletonList(mWaveId);
        dataService.callKW(StockPickingWave.getModel(), StockPickingWave.getActionDone(),
                waveIds, new HashMap<>(),
                new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                    @Override
                    public ErpGenericResponse<BaseAction> parseResponse(JsonReader reader) {
                        // The anonymous TypeToken subclass keeps the full generic type, which Gson
                        // needs to build the BaseAction payload.
                        Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                        }.getType();
                        return GsonHelper.getGson().fromJson(reader, type);
                    }
                }, true);

    }


    /**
     * Loads the wave's current fields and decides whether to repeat the done call or run
     * onSuccess.
     */
    private void tryValidateBatch(Runnable onSuccess) {
        ErpService.getInstance().getDataService().loadFormData(StockPickingWave.getModel(),
                ErpId.erpIdWithData(mWaveId), StockPickingWave.fields(StockPickingWave.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Replaces mWave with the first returned record. An empty result would
                        // make get(0) throw.
                        mWave = new StockPickingWave(response.getResult().get(0));
                        // Retry closing the batch a few times until the server reports it as done
                        if (trySetDoneCount < 5 && !mWave.getState().equals(StockPickingWaveState.DONE)) {
                            // Example: the first pass runs with the count at 0 and state RUNNING,
                            // so the count becomes 1 and done is called again. After the fifth
                            // retry the count is 5, and onSuccess runs even if the state is still
                            // not DONE.
                            trySetDoneCount++;
                            setDoneStatus();
                        } else {
                            onSuccess.run();
                        }
                    }
                }, true);
    }


    /**
     * Safe to call again after any reload. It recomputes the visibility of all three buttons and
     * the finish button's click listener.
     */
    public void refreshUI() {
        if (getActivity() instanceof PickingWavesDetailActivity
                && ((PickingWavesDetailActivity) getActivity()).getWave() != null) {
            mWave = ((PickingWavesDetailActivity) getActivity()).getWave();
        }
        // The button label follows the state passed as an argument, not the state of the reloaded
        // wave.
        if (mWaveState != null && mWaveState.equals(StockPickingWaveState.RUNNING)) {
            mStartWaveButton.setText(R.string.continue_label);
        }
        // The start button appears only when the host reports operations to pick. The result is
        // also stored for the next onCreateView.
        if (ValueHelper.isEmpty(mListener.getOperationsToPick())) {
            startButtonVisibility = View.GONE;
            mStartWaveButton.setVisibility(View.GONE);
        } else {
            startButtonVisibility = View.VISIBLE;
            mStartWaveButton.setVisibility(View.VISIBLE);
        }

        // Without a wave or a wave state, the check-availability button keeps its previous
        // visibility.
        if (mWave != null && mWave.getState() != null) {
            if (mWave.getState().equals(StockPickingWaveState.RUNNING)
                    && mWave.isShowCheckAvailability()) {
                mCheckAvailabilityButton.setVisibility(View.VISIBLE);
            } else {
                mCheckAvailabilityButton.setVisibility(View.GONE);
            }
        }
        // Closing needs both the allow-close preference and a RUNNING wave. The click listener is
        // set again on every refresh.
        if (ErpPreference.isAllowCloseBatchPicking(mActivity) && mWave != null && StockPickingWaveState.RUNNING.equals(mWave.getState())) {
            mFinishWaveButton.setVisibility(View.VISIBLE);
            mFinishWaveButton.setOnClickListener(view -> {
                // Resets the count on each click, so every confirmed close gets its own five
                // retries.
                trySetDoneCount = 0;
                DialogUtil.confirmDialog(mActivity)
                        .setTitle(mWave.getName())
                        .setMessage(R.string.close_batch_message)
                        .setOkAction(this::setDoneStatus)
                        .show();
            });
        } else {
            mFinishWaveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

}
