/*
 * Base for order records that wraps an ErpRecord and reads its fields by name through the
 * inherited accessors. Subclasses supply the model name, whether the order is a sales order, and
 * the resource values used for display. MODEL is empty here, so callers that need the model go
 * through the abstract getModel. Most dates come from getDateValue, but the expiration date is
 * parsed in the session's time zone. ShippingPolicy maps the server's picking policy string to a
 * display string resource, and orders sort by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.ValueHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class Order extends ErpRecord implements Comparable {
    /**
     * Static fields are not overridden, so code that reaches Order.MODEL gets this empty string
     * whatever the subclass; getModel gives the per-subclass name.
     */
    public static final String MODEL = "";

    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_TAXES = "amount_tax";
    public static final String FIELD_TOTAL = "amount_total";
    public static final String FIELD_UNTAXED_AMOUNT = "amount_untaxed";
    public static final String FIELD_PICKINGS = "picking_ids";
    public static final String FIELD_ORDER_LINES = "order_line";
    public static final String FIELD_PAYMENT_TERM = "payment_term_id";
    public static final String FIELD_CUSTOMER = "partner_id";
    public static final String FIELD_VENDOR_REF = "partner_ref";
    public static final String FIELD_WAREHOUSE = "warehouse_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_CURRENCY = "currency_id";
    public static final String FIELD_SALES_PERSON = "user_id";
    public static final String FIELD_ORDER_DATE = "date_order";
    public static final String FIELD_CREATE_DATE = "create_date";
    public static final String FIELD_PRICE_LIST = "pricelist_id";
    public static final String FIELD_CUSTOMER_REF = "client_order_ref";
    public static final String FIELD_PARTNER_SHIPPING_ID = "partner_shipping_id";
    public static final String FIELD_PARTNER_INVOICE_ID = "partner_invoice_id";
    public static final String FIELD_ACCOUNT_ID = "account_id";
    public static final String FIELD_PICKING_POLICY = "picking_policy";
    public static final String FIELD_PLANNED_DATE = "date_planned";
    public static final String FIELD_COMMITMENT_DATE = "commitment_date";
    public static final String FIELD_SOURCE_DOCUMENT = "origin";
    public static final String FIELD_SHIPPING_NOTES = "shipping_notes";
    public static final String FIELD_QUOTATION_TEMPLATE = "sale_order_template_id";
    public static final String FIELD_EXPIRATION_DATE = "validity_date";
    public static final String FIELD_TAGS = "tag_ids";

    /**
     * Not final, so other code may replace the whole array. Some getters below read fields this
     * list does not request, such as picking_policy and account_id.
     */
    public static String[] FIELDS = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_TAXES,
            FIELD_CUSTOMER_REF,
            FIELD_TOTAL,
            FIELD_UNTAXED_AMOUNT,
            FIELD_CUSTOMER,
            FIELD_WAREHOUSE,
            FIELD_COMMITMENT_DATE,
            FIELD_PAYMENT_TERM,
            FIELD_PICKINGS,
            FIELD_ORDER_LINES,
            FIELD_STATE,
            FIELD_COMPANY_ID,
            FIELD_SALES_PERSON,
            FIELD_CREATE_DATE,
            FIELD_PRICE_LIST,
            FIELD_CURRENCY,
            FIELD_PLANNED_DATE,
            FIELD_SOURCE_DOCUMENT,
            FIELD_COMMITMENT_DATE,
    };

    /**
     * Final, unlike FIELDS, and limited to the id, reference and shipping partner.
     */
    public static final String[] FIELDS_MIN_SUNDAY = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_PARTNER_SHIPPING_ID
    };

    public Order() { }

    public Order(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public abstract String getModel();

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public float getTaxes() {
        return getFloatValue(FIELD_TAXES);
    }

    public float getTotal() {
        return getFloatValue(FIELD_TOTAL);
    }

    public float getUntaxed() {
        return getFloatValue(FIELD_UNTAXED_AMOUNT);
    }

    public ErpIdPair getWarehouse() {
        return getErpIdPair(FIELD_WAREHOUSE);
    }

    public ErpIdPair getPaymentTerm() {
        return getErpIdPair(FIELD_PAYMENT_TERM);
    }

    public ErpIdPair getCustomer() {
        return getErpIdPair(FIELD_CUSTOMER);
    }

    public ErpIdPair getCurrency() {
        return getErpIdPair(FIELD_CURRENCY);
    }

    public ErpIdPair getPriceList() {
        return getErpIdPair(FIELD_PRICE_LIST);
    }

    public ErpIdPair getSalesPerson() {
        return getErpIdPair(FIELD_SALES_PERSON);
    }

    public ErpIdPair getAccountId() {
        return getErpIdPair(FIELD_ACCOUNT_ID);
    }

    public ErpIdPair getPartnerShippingId() {
        return getErpIdPair(FIELD_PARTNER_SHIPPING_ID);
    }

    public ErpIdPair getPartnerInvoiceId() {
        return getErpIdPair(FIELD_PARTNER_INVOICE_ID);
    }

    public Date getOrderDate() {
        return getDateValue(FIELD_ORDER_DATE);
    }

    public Date getCreateDate() {
        return getDateValue(FIELD_CREATE_DATE);
    }

    public List<ErpId> getPickings() {
        return getToManyData(FIELD_PICKINGS);
    }

    public List<ErpId> getOrderLinesIds() {
        return getToManyData(FIELD_ORDER_LINES);
    }

    public String getState() {
        return getStringValue(FIELD_STATE);
    }

    public String getCustomerRef() {
        return getStringValue(FIELD_CUSTOMER_REF);
    }

    /**
     * Returns null when the stored policy string matches neither enum value; see
     * ShippingPolicy.get.
     */
    public ShippingPolicy getShippingPolicy() {
        return ShippingPolicy.get(getStringValue(FIELD_PICKING_POLICY));
    }

    public Date getScheduledDate() {
        return getDateValue(FIELD_PLANNED_DATE);
    }

    public Date getDeliveryDate() {
        return getDateValue(FIELD_COMMITMENT_DATE);
    }

    /**
     * The two-argument overload supplies null as the fallback value for this field.
     */
    public String getSourceDocuments() {
        return getStringValue(FIELD_SOURCE_DOCUMENT, null);
    }

    public String getShippingNotes() {
        return getStringValue(FIELD_SHIPPING_NOTES, null);
    }

    public abstract boolean isSalesOrder();

    public abstract int getResColor();

    public abstract int getResourceState();

    public ErpIdPair getQuotationTemplate() {
        return getErpIdPair(FIELD_QUOTATION_TEMPLATE);
    }

    /**
     * Clones the shared ERP_SHORT_DATE_FORMAT because SimpleDateFormat is mutable. Setting the
     * zone on the clone leaves the shared constant unchanged for other callers.
     */
    public Date getExpirationDate() {
        // validity_date is a date: its day starts in the user's zone, which displaying uses
        SimpleDateFormat day = (SimpleDateFormat) ValueHelper.ERP_SHORT_DATE_FORMAT.clone();
        day.setTimeZone(ErpService.getInstance().getSession().getTimeZone());
        try {
            // A raw string is parsed as a short date in the session zone, and any other stored
            // value goes through getDateValue. get is called twice: once to test the type and once
            // to cast.
            return get(FIELD_EXPIRATION_DATE) instanceof String ? day.parse((String) get(FIELD_EXPIRATION_DATE)) : getDateValue(FIELD_EXPIRATION_DATE);
        } catch (ParseException e) {
            // A string that does not match the short date format yields null instead of an
            // exception.
            return null;
        }
    }

    public List<ErpId> getTagIds(){
        return getToManyData(FIELD_TAGS);
    }

    /**
     * Returns the company pair's display value, or an empty string when there is no pair, so
     * callers can show it without a null check.
     */
    public String getCompany(){
        if (getErpIdPair(FIELD_COMPANY_ID) != null){
            return getErpIdPair(FIELD_COMPANY_ID).getValue();
        }
        return "";
    }

    /**
     * Pairs each server value of picking_policy with a string resource id for display. name holds
     * that resource id, not text.
     */
    public enum ShippingPolicy {
        DIRECT("direct", R.string.soon_as_possible),
        ONE("one", R.string.all_products_ready);

        private final String value;
        private final int name;

        ShippingPolicy(String value, int name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public int getName() {
            return name;
        }

        /**
         * Linear scan over both constants. A null or unknown value matches none and returns null,
         * since policy.value.equals(null) is false.
         */
        public static ShippingPolicy get(String value) {
            for (ShippingPolicy policy : values()) {
                if (policy.value.equals(value)) {
                    return policy;
                }
            }

            return null;
        }
    }

    /**
     * Same ascending-id order as the work order: equal longValue() ids give 0, and otherwise the
     * larger id sorts after. o must be an Order.
     */
    @Override
    public int compareTo(Object o) {
        Order tmp = (Order) o;
        if (this.getId().longValue() == tmp.getId().longValue()){
            return 0;
        }
        return this.getId().longValue() > tmp.getId().longValue() ? 1 : -1;
    }
}
