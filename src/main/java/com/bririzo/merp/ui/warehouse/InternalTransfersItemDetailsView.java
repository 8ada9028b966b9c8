package com.bririzo.merp.ui.warehouse;

import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;

import java.util.Date;

/**
 * The view interface for the Internal transfers item details activity
 *
 */
public interface InternalTransfersItemDetailsView {


    /**
     * set subtitle value
     */
    void setSubtitle(String product);


    void showLoading();

    void hideLoading();


    boolean isOwnerEnabled();


    /**
     * Paired with setDecimalNumPadEnabled, which sets the same flag from an isFloatQty value.
     */
    boolean isDecimalNumPadEnabled();

    /**
     * set enabled product button
     * @param enabledProductBtn - set enabled product button
     */
    void setEnableProductButton(boolean enabledProductBtn);

    /**
     * Takes no argument, unlike the multiple-items view, which increments per product or per lot.
     */
    void incrementCount();


    /**
     * @param packageName set title SrcPackage button
     */
    void setTitleSrcPackageButton(String packageName);

    void resetSrcPackageButton();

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
     * set title lot button @param lotName
     * @param lotName - name lot button
     */
    void setTitleLotButton(String lotName);



    /**
     * set title owner button @param ownerName
     * @param ownerName - name owner button
     */
    void setTitleOwnerButton(String ownerName);
    
    void setAvailableQuantity(String availableQuantity);

    void resetOwnerButton();

    /**
     * An int id followed by values for its placeholders, as in the other transfer views.
     */
    String getFormatString(int destLocation, Object... productName);

    String getString(int stringID);

    /**
     * Float, so fractional quantities are kept. It matches setItemsCount.
     */
    float getItemsCount();

    void setItemsCount(float availableQty);

    /**
     * set visibility lot button
     * @param visibility - set or not
     */
    void setVisibilityLotButton(boolean visibility);



    /**
     * set enabled source location button
     */
    void setEnableSrcLocationButton(boolean enabledSrcLocationBtn);



    /**
     * reset available quantity for the lot @param lotID - id lot
     */
    void resetAvailableQty(int lotID);

    /**
     * set enabled owner button
     */
    void setEnableOwnerButton(boolean enabledOwnerBtn);

    /**
     * set visibility owner button
     */
    void setVisibilityOwnerButton(boolean visible);


    /**
     * set title location button
     */
    void setTitleLocationButton(String title);


    void setTitleProductButton(String title);


    /**
     * get color by resource id
     */
    int getColor(int color);

    void invalidateOptionsMenu();

    /**
     * get the flag for source package
     */
    boolean isSourcePackageEnabled();

    /**
     * set flag for numpad
     */
    void setDecimalNumPadEnabled(boolean isFloatQty);

    /**
     * open keyboard or not
     */
    void openHideKeyboard();

    void resetSrcLocationButton();


    void resetLotButton();

    /**
     * Transfer to Activity to check the History of the product
     */
    void transferToMoveHistoryScreen(ProductVariant currentVariant);

    /**
     * Returns Object. Callers cast according to erpFieldType.
     */
    Object applyDateTranslation(Date date, ErpFieldType erpFieldType);

    void setEnabledPackageButton(boolean isFinish);

    void setEnableLotButton(boolean enabled);

    void setVisibilitySrcPackageButton(boolean b);

    /**
     * Takes no argument. The single-transfer view passes a ProductVariant instead.
     */
    void setProductIcon();
}
