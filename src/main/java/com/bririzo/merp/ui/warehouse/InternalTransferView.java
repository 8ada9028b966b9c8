package com.bririzo.merp.ui.warehouse;

import androidx.annotation.NonNull;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;

import java.util.Date;
import java.util.List;

/**
 * The view interface for the Internal transfer activity
 *
 */
public interface InternalTransferView {

    /**
     * Receives an event name as a plain String.
     */
    void event(String event);

    /**
     * set the visibility of the multiple items fragment
     */
    void setMultipleItemsFragmentVisibility();

    /**
     * set subtitle value
     */
    void setSubTitle(String product);

    /**
     * expand the additional fields
     */
    void openAdditionField();

    void hideSnackbar();

    /**
     * Takes a string resource id. The overload below takes literal text.
     */
    void setTextLoading(int loading);

    void setTextLoading(String mLoading);

    void showLoading();

    void hideLoading();

    /**
     * set enabled src package button
     * @param enabledSrcPackageBtn - enabled or disabled button
     */
    void setEnabledSrcPackageBtn(boolean enabledSrcPackageBtn);

    /**
     * set force visibility src package button
     * @param setForceVisibilitySrcPackageBtn - visibly or invisibly button
     */
    void setForceVisibilitySrcPackageBtn(boolean setForceVisibilitySrcPackageBtn);

    /**
     * set visibility src package button
     * @param setVisibilitySrcPackageBtn - visibly or invisibly button
     */
    void setVisibilitySrcPackageBtn(boolean setVisibilitySrcPackageBtn);


    /**
     * Reports whether the numpad is currently shown.
     */
    boolean getVisibilityNumpad();

    /**
     * set enabled product button
     * @param enabledProductBtn - set enabled product button
     */
    void setEnabledProductBtn(boolean enabledProductBtn);

    /**
     * set visibility product button
     */
    void setVisibleProductBtn(boolean visible);

    /**
     * Takes no argument, unlike the multiple-items view, which increments per product or per lot.
     */
    void incrementCount();

    void resetSrcLocationBtn();

    void setTitleSrcLocationBtn(String title);

    /**
     * @param packageName set title SrcPackage button
     */
    void setTitleSrcPackageBtn(String packageName);

    void resetSrcPackageBtn();

    /**
     * show error message with 'Wrong' status @param message
     * @param message - string message
     */
    void showWrongToast(String message);

    /**
     * show message @param message
     * @param message - string message
     */
    void showToast(String message);

    /**
     * show message with 'Positive' status @param message
     * @param message - string message
     */
    void showToastPositive(String message);

    /**
     * show message
     * @param stringID - id string
     */
    void showToast(int stringID);

    /**
     * show long message
     * @param stringID - id string
     */
    void showToastLong(int stringID);

    /**
     * show message with 'Positive' status
     * @param stringID - id string
     */
    void showToastPositive(int stringID);

    /**
     * The argument is an int, not message text.
     */
    void showSnackbar(int wrongField);

    /**
     * set title lot button @param lotName
     * @param lotName - name lot button
     */
    void setTitleLotBtn(String lotName);

    /**
     * set title lot button @param lotStringID
     * @param lotStringID - id string lot button
     */
    void setTitleLotBtn(int lotStringID);

    /**
     * Resetting needs a string id, which the other reset methods do not take.
     */
    void resetLotBtn(int lotStringID);

    /**
     * set title customer button @param customerName
     * @param customerName - name customer button
     */
    void setTitleCustomerBtn(String customerName);
    
    void setAvailableQuantity(String availableQuantity);

    void resetCustomerBtn();

    /**
     * set force visibility customer button
     */
    void setForceVisibilityCustomerBtn(boolean forceVisibility);

    /**
     * The int id comes first and the varargs fill its placeholders. This matches getFormatString
     * in the multiple-items view, where the same slot is named stringId.
     */
    String getFormatString(int destLocation, Object... productName);

    String getString(int stringID);

    /**
     * Float, so fractional quantities survive. It must stay consistent with the float passed to
     * setItemsCount.
     */
    float getItemsCount();

    void setItemsCount(float availableQty);

    void showShadowView();

    void hideShadowView();

    /**
     * Has no cancel callback. Dismissing the dialog runs nothing.
     */
    void showConfirmDialog(final int title, final String message, final Runnable confirm);

    /**
     * Title and message are both ints here. cancel runs on the negative path.
     */
    void showConfirmDialog(final int title, final int message, final Runnable confirm, final Runnable cancel);

    void setTitleProductBtn(String productName);

    void resetProductBtn();

    void askForReviewGP();

    /**
     * set visibility lot button
     * @param visibility - set or not
     */
    void setVisibilityLotBtn(boolean visibility);

    /**
     *
     * set visibility destination button
     */
    void setVisibilityDestPackageBtn(boolean visibility);

    /**
     *
     * enable or disable destination button
     */
    void setEnabledDestLocationBtn(boolean enabled);

    /**
     * reset destination location button = set title destination button
     */
    void resetDestLocationBtn();

    void setTitleDestLocationBtn(String title);

    /**
     * reset destination package button = set title destination button
     */
    void resetDestPackageBtn();

    /**
     * set title destination package button
     * @param destPackage - name destination package button
     */
    void setTitleDestPackageBtn(String destPackage);

    /**
     *
     * enable or disable destination button
     */
    void setEnabledDestPackageBtn(boolean enabledDestPackageBtn);

    /**
     *
     * this method need for set force visibility destination button
     */
    void setForceVisibilityDestPackageBtn(boolean forceVisibility);

    /**
     * set enabled source location button
     */
    void setEnabledSrcLocationBtn(boolean enabledSrcLocationBtn);

    /**
     * reset available quantity for the lot @param lotID - id lot
     */
    void resetAvailableQuantity(int lotID);

    /**
     * set enabled owner button
     */
    void setEnabledOwnerBtn(boolean enabledOwnerBtn);

    void resetAnalyticAccountBtn();

    void setTitleAnalyticAccount(String accountName);

    /**
     * get color by resource id
     */
    int getColor(int color);

    void invalidateOptionsMenu();

    /**
     * get the flag for numpad
     */
    boolean isDecimalNumPadEnabled();

    /**
     * set flag for numpad
     */
    void setDecimalNumPadEnabled(boolean isFloatQty);

    /**
     * open keyboard or not
     */
    void openHideKeyboard(boolean forceOpen);

    /**
     * custom "ON_BACK"
     */
    void onBack();

    /**
     * set all titles for enabled buttons
     *
     * @param enabledLotOrSnButton Lot or SN field visible
     * @param enabledPackageButton Package field visible
     */
    void setLotSettings(boolean enabledLotOrSnButton, boolean enabledPackageButton);

    /**
     * set product icon
     *
     * @param productIcon  product image
     */
    void setProductIcon(ProductVariant productIcon);

    /**
     * Transfer to move history screen
     */
    void transferToMoveHistoryScreen(ErpRecord user);

    /**
     * No-argument variant. The overload taking forceOpen lets the caller force the keyboard open.
     */
    void openHideKeyboard();

    void setConfirmEnabled(boolean isConfirmEnabled);

    /**
     * The Consumer is the same annimon stream type as the imported one, written fully qualified.
     */
    void showOriginDialog(com.annimon.stream.function.Consumer<String> origin);

    void transferToSettingsScreen();

    void showChooseRecordDialog(final List<String> options, final int title,
                                @NonNull Consumer<Integer> onSelected,
                                @NonNull Runnable onCancel);

    /**
     * onSaved must not be null. It receives the entered text.
     */
    void showLogNoteDialog(@NonNull Consumer<String> onSaved);

    /**
     * Both onSave and onCancel are required, so every path out of the dialog has a callback.
     */
    void showEditPackageDialog(String placeholder, @NonNull Runnable onSave, @NonNull Runnable onCancel);

    /**
     * The lot list must not be null. An empty list is still a valid argument.
     */
    void showChooseSerialDialog(@NonNull List<StockProductionLot> lotList);

    /**
     * Returns a setting flag. It does not show anything.
     */
    boolean showShortLocationNamesEnabled();

    void showBottomSheetList(@NonNull List<String> options, @NonNull Consumer<Integer> onSelected);

    /**
     * Returns Object, so callers must cast according to the erpFieldType they passed.
     */
    Object applyDateTranslation(Date date, ErpFieldType erpFieldType);

    boolean isTransferFromQI();

    boolean isAllowCreatingPackages();

    boolean isTrackingPackages();

    /**
     * The boolean is applied as the enabled state, whatever its parameter name.
     */
    void setEnabledNextItemBtn(boolean isFinish);

    void setEnabledLotBtn(boolean isFinish);

    void setEnabledCancelBtn(boolean b);
}
