/*
 * Splits the colli screen into a View that only receives the list of packaging details and a
 * Presenter that talks to the server. Changes are sent along with the picking record they belong
 * to. A deletion needs only the detail's id.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;

import java.util.List;

/**
 * Contract between the colli details screen and its presenter. Every presenter call takes one
 * callback for the end of loading and one for a failure.
 */
public interface ColliDetailsContract {
    interface View {
        void setColliDetails(List<PackagingDetails> colliDetails);
    }

    interface Presenter {
        void loadColliDetails(Runnable onFinishLoading, Runnable onFailed);

        void updateColliDetails(ErpRecord pickingDataRecord, Runnable onFinishLoading, Runnable onFailed);

        /**
         * Takes the same arguments as updateColliDetails. The two are told apart only by their
         * names.
         */
        void saveColliDetails(ErpRecord pickingDataRecord, Runnable onFinishLoading, Runnable onFailed);

        void deleteColliDetails(ErpId detailsId, Runnable onFinishLoading, Runnable onFailed);
    }
}
