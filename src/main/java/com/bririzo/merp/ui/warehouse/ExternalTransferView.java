package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;

import java.util.Date;
import java.util.List;

/**
 * Screen contract for the external transfer flow, called by its presenter.
 */
public interface ExternalTransferView {
    int getColor(int color);

    void showToast(int boxwithproductupd);

    void updateList();

    void showWrongToast(int batch_num_not_found);

    void setDetailsText(String res);

    void showToastPositive(int moving_product);

    void showToastPositive(String response);

    void showWrongToast(String response);

    void showSnackBar(String message, int SnackBarDuration);

    void setConfirmEnabled(boolean validate);

    void transferToSettingsScreen();

    void setAddProductVisibility(boolean visible);

    void hideLoading();

    void setValidateVisibility(boolean show);

    void setTextLoading(int resId);

    void showLoading();

    void showChoosePartnerDialog();

    /**
     * The showConfirmDialog overloads differ in two ways: the message as a resource id or a
     * string, and whether a cancel callback is passed.
     */
    void showConfirmDialog(int title, int message, Runnable onApply, Runnable onCancel);

    void showConfirmDialog(int title, String message, Runnable onApply);

    void transferToTransferDetailsScreen(ErpIdPair selectedPair, TransferDetailsSolnet details, boolean isTransferToBox);

    void showToast(String message);

    /**
     * Overloads the no-argument updateList with a replacement list of draft lines.
     */
    void updateList(List<ExternalLineRecyclerAdapter.DraftMoveLine> data);

    void setProductQty(ExternalLineRecyclerAdapter.DraftMoveLine itemTouch);

    void showLotSerialDialog(ExternalLineRecyclerAdapter.DraftMoveLine itemTouch);

    void setStartScreenVisibility(boolean show);

    void onBack();

    void setStartText(int scan_barcode);

    String getFormatString(int textRes, Object ... params);

    void createSerialDialog(String lot, Consumer<String> onSetSerial, String productName, Runnable onCancelClick);

    /**
     * onApply receives an Integer chosen from cachedList. onCancelClick covers dismissal.
     */
    void showChooseRecordDialog(List<String> cachedList, int i, Consumer<Integer> onApply, Runnable onCancelClick);

    void showBottomSheetList(List<String> items, Consumer<Integer> onApply);

    String getString(int stockPicking);

    /**
     * The two createSerialDialogOdoo14AndHigher overloads differ only by the Date argument. The
     * serial callback takes a string plus an untyped value.
     */
    void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String, Object> onSetSerial, String productName,
                                           Runnable onCancelClick);

    void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String, Object> onSetSerial, String productName,
                                           Date dateAttestationValue, Runnable onCancelClick);

    void invalidateOptionsMenu();

    void setTypeButtonVisibility(boolean b);

    void setTextLoading(String res);

    void event(String fragment);

    float getItemsCount();

    void setSubTitle(String warehouse);

    /**
     * onApply receives the date picked in the dialog.
     */
    void showSetDateDialog(String s, Consumer<Date> onApply);
}
