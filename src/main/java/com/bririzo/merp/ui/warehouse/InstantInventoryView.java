/*
 * Declares the operations that code driving an instant inventory screen calls on it. They cover
 * loading state; the titles, enabled state and visibility of the product, package, owner, lot,
 * location and scrap location buttons; dialogs that report back through Runnable and Consumer
 * callbacks; settings queries; and scrap order creation. The implementation also supplies strings,
 * colors and date formatting.
 */
package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;

import java.util.Date;
import java.util.List;

public interface InstantInventoryView {
    void showLoading();

    void hideLoading();

    void setAdditionButton(String text);

    void resetAdditionButton();

    void setConfirmEnabled(boolean enabled);

    void setCancelEnabled(boolean enabled);

    void setAvailableQuantity(String quantity);

    void resetAvailableQuantity(int quantity);

    /**
     * Returns Object, so the caller must treat the result according to the given field type.
     */
    Object applyDateTranslation(Date date, ErpFieldType erpFieldType);

    String formatDate(Date date);

    void showEditTagDialog();

    void showSetTagDialog();

    void setResultOk();

    void showSetDateDialog();

    void showSetExpirationDialog();

    String getFormatString(int res, Object... args);

    /**
     * The two Runnables are the actions the dialog runs for its barcode and scan choices.
     */
    void showEditPackageDialog(String name, Runnable barcodeRunnable, Runnable scanRunnable);

    void showInputLotDialog(String name);

    /**
     * The consumer receives the source document text that was entered.
     */
    void showInputSourceDocumentDialog(String sourceDocument, Consumer<String> consumer);

    String getString(int res);

    void transferToMoveHistoryScreen(ErpRecord product);

    void transferToSettingsScreen();

    boolean isInventoryAdjustment();

    boolean isProductOwnerEnable();

    boolean isPackageEnable();

    boolean isDecimalNumPadEnabled();

    void setEnabledProductButton(boolean b);

    void resetProductButton();

    void setProductIcon(ProductVariant mProduct);

    void setTitleProductButton(String name);

    void setAdditionProductButton(String name);

    void setEnabledPackageButton(boolean isEnabled);

    void resetPackageButton(boolean isPackageEnableByLocation);

    void setTitlePackageButton(String name);

    void setVisibilityPackageButton(boolean b);

    void setEnabledOwnerButton(boolean b);

    void resetCustomerButton();

    void setTitleCustomerButton(String name);

    void setVisibilityCustomerButton(boolean isVisible);

    void setVisibilityLotButton(boolean b);

    /**
     * Overloaded with an int variant that takes a string resource id instead of text.
     */
    void setTitleLotButton(String name);

    void setTitleLotButton(int name);

    void resetLotButton();

    void setTitleLocationButton(String name, boolean colorDefault);

    void resetLocationButton();

    void setTitleScrapLocationButton(String erpIdPair);

    void resetScrapLocationButton();

    void openHideKeyboard();

    /**
     * The location and scrap location are bare ErpId values, while package, owner and lot are
     * ErpIdPair. The quantity is a float.
     */
    void createScrapOrder(
            ProductVariant mProduct, ErpRecord mUom, float mQty,
            ErpIdPair mPackageEntity,
            ErpIdPair mOwnerEntity,
            ErpIdPair mLotEntity,
            ErpId mLocationEntity,
            ErpId mScrapLocationEntity, String sourceDocument
    );

    boolean isScrap();

    void showSnackBar(String message, String dstActionString);

    int getColorFromAttr(int colorPrimary);

    int getColor(int black);

    float getQty();

    void refreshMenu();

    void setDecimalNumPadEnabled(boolean isDecimalNumPadEnabled);

    /**
     * The consumer receives the index of the chosen entry in values, and addNewAction runs for the
     * add-new choice.
     */
    void showChooseRecordDialog(List<String> values, Consumer<Integer> onSelect, Runnable addNewAction);

    /**
     * confirmListener runs on confirmation and dismissAction runs when the dialog is dismissed.
     */
    void showConfirmDialog(
            int titleRes, String message,
            Runnable confirmListener, Runnable dismissAction
    );

    void setItemsCount(float i);

    float getItemsCount();

    void setEvent(String event);

    void incrementCount();

    void setToolbarSubtitle(String format);

    /**
     * Unlike the other overload, this one takes an extra int and an onCancelled action instead of
     * an add-new action.
     */
    void showChooseRecordDialog(List<String> valuesOkDialog, int i, Consumer<Integer> onSelect, Runnable onCancelled);

    void showProductInfo(ErpId mProductId);

    void showWrongToast(String value);

    void showToast(int messageId);

    void showToast(String messageId);
}
