package com.bririzo.merp.ui.warehouse;

import android.view.View;

import androidx.annotation.NonNull;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;

import java.util.ArrayList;
import java.util.List;

/**
 * the view interface for the Internal transfer by location activity
 *
 */
public interface InternalTransferViewMultiple {

    /**
     * Same contract as the single-transfer view. Both callbacks are required.
     */
    void showChooseRecordDialog(final List<String> options, final int title,
                                @NonNull Consumer<Integer> onSelected,
                                @NonNull Runnable onCancel);

    /**
     * Counts by lot, while incrementCount(ErpId) counts by product. Pick the one that matches what
     * was scanned.
     */
    void incrementCountByLot(StockProductionLot mSelectedLotObj);

    void incrementCount(ErpId productId);

    boolean isPreviousCardConfirmed();

    /**
     * Takes a list, unlike highlightIncorrectCard, which takes one record.
     */
    void highlightIncorrectCards(ArrayList<ErpRecord> incorrectProductsCaption);

    void highlightIncorrectCard(ErpRecord correctRecord);

    /**
     * Set subtitle to action bar
     *
     * @param subtitle subtitle to set
     */
    void setSubtitle(String subtitle);

    /**
     * display the destination options (location and package)
     */
    void openDestinationLocationDialog();

    /**
     * delete the item with specific index
     *
     * @param index the index of item
     */
    void deleteItem(int index);

    /**
     * Move the item with the product id on top
     *
     * @param rowId product id
     */
    void moveItemOnTop(ErpId rowId);

    void showToast(String message);

    void showToastLong(String message);

    void showWrongToast(String message);

    /**
     * show FAB menu
     */
    void showFABMenu();

    void transferToSettingsScreen();

    /**
     * get List of products to display in Location screen
     *
     * @return List of products to display in Location screen
     */
    List<ErpRecord> getRecords();

    /**
     * Duration is an int, passed as given.
     */
    void showSnackBar(String message, int duration);

    /**
     * The listener must not be null. actionText is an int, not text.
     */
    void showSnackBar(String message, int duration, @NonNull final View.OnClickListener getListener, int actionText);

    void showLoading();

    void hideLoading();

    /**
     * Set quantity for product with specific id
     *
     * @param productId the product id
     * @param quantity  the new quantity
     */
    void setQuantity(ErpId productId, float quantity);

    /**
     * Get the quantity of the product with id
     *
     * @param rowId product id
     * @return quantity (float)
     */
    float getQuantity(ErpId rowId);

    /**
     * Check if product with id is in list
     *
     * @return true-inside list
     */
    boolean isTheSameProductInTheList(ErpRecord record);

    /**
     * Update product list
     *
     * @param record ErpRecord
     */
    void updateProductList(ErpRecord record);

    /**
     * Update quantity for a product
     *
     * @param productId product id
     * @param quantity  amount for this product
     * @param caption for item inside RV
     */
    void updateQuantity(ErpId productId, float quantity, String caption);

    /**
     * Update the whole screen (product list add+qty)
     */
    void updateScreenData();

    /**
     * Ask for review
     */
    void askForReviewGP();

    /**
     * Close FAB menu
     */
    void closeFABMenu();

    String getString(int stringId);

    String getFormatString(int stringId, Object... varArray);

    void clearList();

    String getFieldToBeConfirmed();

    void onClickOwnerFab();

    void onClickLotOrSerialFab();

    void onClickLocationFab();

    void onClickProductFab();

    /**
     * Has no negative button or callback. Only the positive action runs.
     */
    void buildConfirmDialog(String title, String message, String positiveButtonText, Runnable positiveButtonRunnable);

    /**
     * The negative button label is an int id, while the other labels are strings.
     */
    void buildConfirmDialog(String title, String message, String positiveButtonText, Runnable positiveButtonRunnable, int negativeButton, Runnable negativeButtonRunnable);

    void setAvailableQuantity(float quantity);

    void onClickSrcPackageFab();

    /**
     * origin must not be null. It receives the entered origin text.
     */
    void showOriginDialog(@NonNull Consumer<String> origin);

    void onClickAddNewLotSnFab();

    void hideShadowView();

    void onItemClick(ErpRecord item);

    void onBackPress();
}
