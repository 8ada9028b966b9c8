/*
 * Manages the packaging lines linked to one stock picking on the ERP server and shows the current
 * list in the view. Every operation first rereads the picking. Loading follows its
 * "x_aa_ol_packaging_line" ids to the "packaging.details" records. Saving and deleting compute a
 * new id list and write it back on the picking through updatePickingColliDetails. Every successful
 * write ends in another loadColliDetails call, so the view is refreshed from the server rather
 * than patched locally. Callers pass onFailed and onFinishLoading, and the failure paths in the
 * write chains run onFailed before onFinishLoading.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ColliDetailsPresenter implements ColliDetailsContract.Presenter {

    private final ColliDetailsContract.View view;
    /**
     * Id of the picking that every operation works on; it is fixed for the presenter's lifetime,
     * so each operation rereads that picking instead of keeping a cached copy.
     */
    private final ErpId pickingId;

    public ColliDetailsPresenter(ColliDetailsContract.View view, ErpId pickingId) {
        this.view = view;
        this.pickingId = pickingId;
    }

    @Override
    public void loadColliDetails(Runnable onFinishLoading, Runnable onFailed) {
        // Step one reads the picking to get its current line ids; if that read fails, onFailed
        // runs and then onFinishLoading.
        loadPicking(pickingId, picking -> {
            List<ErpId> ids = picking.getToManyData("x_aa_ol_packaging_line");
            // A picking with no lines (a null or empty id list) skips the second request: loading
            // is reported as finished and the view gets an empty list.
            if (ValueHelper.isEmpty(ids)) {
                onFinishLoading.run();
                view.setColliDetails(Collections.emptyList());
                return;
            }

            // Step two fetches the referenced "packaging.details" records, asking only for the
            // fields PackagingDetails declares.
            ErpService.getInstance().getDataService().loadModelData(
                    "packaging.details",
                    ids,
                    PackagingDetails.fields(PackagingDetails.FIELDS),
                    new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse response) {
                            Collection<ErpRecord> result = response.getResult();
                            // With a null result the view keeps whatever it already shows; only
                            // onFinish still reports the load as finished.
                            if (result != null) {
                                // sorted() with no comparator uses the natural ordering of
                                // PackagingDetails, so the order shown does not follow the order
                                // of the ids on the picking.
                                List<PackagingDetails> details = result.stream()
                                        .map(PackagingDetails::new)
                                        .sorted()
                                        .collect(Collectors.toList());
                                view.setColliDetails(details);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String errorMessage) {
                            onFailed.run();
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            onFailed.run();
                        }

                        @Override
                        public void onFinish() {
                            onFinishLoading.run();
                        }
                    },
                    true
            );
        }, () -> { onFailed.run(); onFinishLoading.run(); });
    }

    /**
     * Reads the picking by id and hands it to onSuccess as a StockPicking built from the first
     * record of the result. Transport errors and failed server responses both go to onFailed.
     * There is no onFinish hook here, so each caller runs its own finished callback on failure.
     */
    private void loadPicking(ErpId pickingId, Consumer<StockPicking> onSuccess, Runnable onFailed) {
        ErpService.getInstance().getDataService().loadModelData(
                "stock.picking",
                Collections.singleton(pickingId),
                StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        StockPicking picking = new StockPicking(response.getResult().get(0));
                        onSuccess.accept(picking);
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        onFailed.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailed.run();
                    }
                },
                true
        );
    }

    /**
     * Writes the given fields onto the existing packaging.details record named by the record's own
     * id. A true result starts a full reload, which then takes care of onFinishLoading. A false
     * result or any error runs onFailed followed by onFinishLoading.
     */
    @Override
    public void updateColliDetails(ErpRecord pickingDataRecord, Runnable onFinishLoading, Runnable onFailed) {
        ErpService.getInstance().getDataService().updateModel(pickingDataRecord,
                pickingDataRecord.getId(),
                "packaging.details",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        if (response.isResult()) {
                            loadColliDetails(onFinishLoading, onFailed);
                        } else {
                            onFailed.run();
                            onFinishLoading.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        onFailed.run();
                        onFinishLoading.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailed.run();
                        onFinishLoading.run();
                    }
                },
                true
        );
    }

    @Override
    public void saveColliDetails(ErpRecord pickingDataRecord, Runnable onFinishLoading, Runnable onFailed) {
        // Rereads the picking first, so the new line is added to the picking's current line list
        // and not to an older copy.
        loadPicking(pickingId, picking -> {
                    // Links the new packaging record to its picking before it is created.
                    pickingDataRecord.put("x_aa_ol_package_id", pickingId);
                    ErpService.getInstance().getDataService().createModel(pickingDataRecord,
                            "packaging.details",
                            null,
                            new JsonResponseHandler<ErpNewRecordResponse>() {
                                @Override
                                public void onSuccess(ErpNewRecordResponse response) {
                                    ErpId pickingDataId = response.getResult();
                                    // A create that returns no id is treated as a failure.
                                    if (pickingDataId != null) {
                                        // The new id goes first, followed by the existing ones,
                                        // and this full list replaces the picking's lines; for
                                        // example, existing [5, 7] and new 9 give [9, 5, 7].
                                        List<ErpId> ids = new ArrayList<>();
                                        ids.add(pickingDataId);

                                        List<ErpId> currentIds = picking.getToManyData("x_aa_ol_packaging_line");
                                        if (!ValueHelper.isEmpty(currentIds))
                                            ids.addAll(currentIds);
                                        updatePickingColliDetails(ids, onFinishLoading, onFailed);
                                    } else {
                                        onFailed.run();
                                        onFinishLoading.run();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, String errorMessage) {
                                    onFailed.run();
                                    onFinishLoading.run();
                                }

                                @Override
                                public void onFail(ErpBaseResponse response) {
                                    onFailed.run();
                                    onFinishLoading.run();
                                }
                            },
                            true
                    );
                }, () -> { onFailed.run(); onFinishLoading.run(); });
    }

    @Override
    public void deleteColliDetails(ErpId detailsId, Runnable onFinishLoading, Runnable onFailed) {
        // Deleting only rewrites the picking's line list without the given id; for example, lines
        // [5, 7, 9] and id 7 leave [5, 9]. No request here is sent for the packaging.details
        // record itself.
        loadPicking(pickingId, picking -> {
            List<ErpId> linesIds = picking.getToManyData("x_aa_ol_packaging_line").stream()
                    .filter(i -> !ValueHelper.eq(detailsId, i))
                    .collect(Collectors.toList());

            updatePickingColliDetails(linesIds, onFinishLoading, onFailed);
        }, () -> { onFailed.run(); onFinishLoading.run(); });
    }

    /**
     * Replaces the picking's whole packaging line list with linesIds and reloads the details when
     * the server answers true. A false answer or any error runs onFailed and then onFinishLoading.
     */
    public void updatePickingColliDetails(List<ErpId> linesIds, Runnable onFinishLoading, Runnable onFailed) {
        ErpRecord record = new ErpRecord();
        // A null or empty list is sent as the value false rather than as an empty list.
        record.put("x_aa_ol_packaging_line", ValueHelper.isEmpty(linesIds) ? false : linesIds);

        ErpService.getInstance().getDataService().updateModel(
                record,
                pickingId,
                "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        if (response.isResult()) {
                            loadColliDetails(onFinishLoading, onFailed);
                        } else {
                            onFailed.run();
                            onFinishLoading.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        onFailed.run();
                        onFinishLoading.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailed.run();
                        onFinishLoading.run();
                    }
                },
                true
        );
    }
}
