package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import java.util.List;

/**
 * Screen contract for checking mode. The presenter reaches the UI only through these methods.
 */
public interface CheckingModeView {
    void showToast(String message);

    void updateToolbar(String title, String subTitle);

    void updateToolbarSubtitle(String text);

    void setAdapter(List<PackOperation> objects);

    void applyProduct(ProductVariant product);

    void applyLotSerial(StockProductionLot lotSerialNum);

    void applyLine(PackOperation line);

    void addNewLine(PackOperation line);

    void updateItemQty(PackOperation item, float newQty);

    void showSetQtyDialog(final PackOperation line);

    /**
     * Two setListVisibility overloads differ only in arity. The meaning of the second flag lives
     * in the implementation.
     */
    void setListVisibility(boolean visible, boolean b);

    void hideFilterLayout();

    void callManualPickingSearch();

    void showWrongToast();

    void setListVisibility(boolean isVisible);

    void openFilter(List<StockPickingType> pickingTypes, StockPickingFilter filter, boolean isIncomingDefaultType);

    void setPickingAdapter(ListType listType, List<StockPicking> stockPicking);

    void showReportDialog(ErpId id, String title);

    void buildChooseLineDialog(String message, List<String> items, Consumer<Integer> onApply);

    void openStartScreen();

    void applyPackaging(ProductPackaging productPackaging);

    void onBack();

    String getFormatString(int packing_ok, Object ... params);

    String getString(int res);

    /**
     * Both callbacks are passed in, so the caller decides what happens on confirm and on cancel.
     */
    void showWarningDialog(String title, String message, Runnable onOk, Runnable onCancel);

    void setLoading(boolean loading);

    void showLoading();

    void hideLoading();

    /**
     * Overloads the no-argument showWrongToast with a message string.
     */
    void showWrongToast(String response);

    void event(String code);
}
