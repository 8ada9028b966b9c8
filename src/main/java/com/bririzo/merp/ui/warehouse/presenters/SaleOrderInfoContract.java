/*
 * Declares the contract between a sale order info screen and its presenter. The presenter exposes
 * one select method for each editable order field. The view offers picker, date, single-choice,
 * record and multi-select dialogs, and each dialog returns the user's choice through an annimon
 * stream Consumer. fillFields redraws the screen from a SaleOrder.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;

import java.util.Date;
import java.util.List;

public interface SaleOrderInfoContract {
    interface View {
        void showLoading();
        void hideLoading();
        void fillFields(SaleOrder order);

        void showModelPickerDialog(String modelName, Consumer<ErpRecord> onRecordSelected);

        void showSetDateDialog(final Consumer<Date> onDateSelected);

        /**
         * The Consumer receives the chosen option as an Integer.
         */
        void showChooseOneDialog(final int title, List<String> options, Consumer<Integer> selectedOption);

        <T extends ErpRecord> void showChooseRecordDialog(final int title, List<T> options, Consumer<ErpIdPair> selectedRecord);

        String getString(int resId);

        /**
         * The dialog passes the chosen ErpIdPair records to onSelect as one list.
         */
        void showMultiSelectDialog(String model, final int title, final List<ErpIdPair> options, final Consumer<List<ErpIdPair>> onSelect);

    }

    interface Presenter {
        /**
         * Takes the partner as an ErpIdPair.
         */
        void loadDefaultOrderData(ErpIdPair partner);
        void updateScreen();
        SaleOrder getSaleOrder();

        void updateCustomerReference(CharSequence sequence);

        void selectQuotationTemplate();

        void selectSalesperson();

        void selectPricelist();

        void selectExpirationDate();

        void selectPaymentTerms();

        void selectDeliveryDate();

        void selectShippingPolicy();

        void selectWarehouse();

        void selectTags();

        void selectDeliveryAddress();

        void selectInvoiceAddress();
    }
}
