/*
 * Wraps an mrp.workcenter.productivity record, which carries start and end dates and a duration,
 * plus links to a user, work order, production and work center. Getters expose each date both as
 * the stored text and as a Date from getDateValue. converter and compareTo let lists of these
 * records be built from generic records and sorted by id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public class MrpWorkcenterProductivity extends ErpRecord implements Comparable {

    public static final String MODEL = "mrp.workcenter.productivity";

    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_DATE_START = "date_start";
    public static final String FIELD_DATE_END = "date_end";
    public static final String FIELD_WORKORDER_ID = "workorder_id";
    public static final String FIELD_PRODUCTION_ID = "production_id";
    public static final String FIELD_WORKCENTER_ID = "workcenter_id";

    /**
     * Nine names are requested; description, workorder_id, production_id and workcenter_id are
     * fetched but no getter here reads them.
     */
    public static final String[] FIELDS = new String[]{
            "id",
            FIELD_DESCRIPTION,
            FIELD_DATE_END,
            FIELD_WORKCENTER_ID,
            FIELD_USER_ID,
            FIELD_WORKORDER_ID,
            FIELD_DURATION,
            FIELD_PRODUCTION_ID,
            FIELD_DATE_START

    };



    /**
     * Returns the stored date_end text as is, while getDateEndDate reads the same field through
     * getDateValue.
     */
    public String getDateEnd(){ return getStringValue(FIELD_DATE_END);}

    public String getDateStart(){ return getStringValue(FIELD_DATE_START);}

    public Date getDateStartDate(){ return getDateValue(FIELD_DATE_START);}

    public Date getDateEndDate(){ return getDateValue(FIELD_DATE_END);}

    public float getDuration(){ return getFloatValue(FIELD_DURATION);}

    public ErpIdPair getUserId(){ return getErpIdPair(FIELD_USER_ID);}

    /**
     * Gives ValueHelper a factory that wraps each generic ErpRecord in this type.
     */
    public static ValueHelper.ErpRecordConverter<MrpWorkcenterProductivity> converter() {
        return new ValueHelper.ErpRecordConverter<MrpWorkcenterProductivity>() {
            @Override
            public MrpWorkcenterProductivity convert(ErpRecord record) {
                return new MrpWorkcenterProductivity(record);
            }
        };
    }


    public MrpWorkcenterProductivity(ErpRecord record) {
        super(record);
    }

    /**
     * Ascending by id compared as long, so ids 4 and 8 give -1; the cast throws ClassCastException
     * for an object of another type.
     */
    @Override
    public int compareTo(Object object) {
        MrpWorkcenterProductivity rhs = (MrpWorkcenterProductivity) object;
        if (this.getId().longValue() == rhs.getId().longValue()) {
            return 0;

        } else if (this.getId().longValue() > rhs.getId().longValue()) {
            return 1;

        } else {
            return -1;
        }
    }
}
