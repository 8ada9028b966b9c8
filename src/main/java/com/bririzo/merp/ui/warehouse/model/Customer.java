/*
 * Wraps a res.partner ErpRecord, built from a fetched record or from an id/name pair, and exposes
 * typed getters over its keys. getFields lets FieldsProvider override the default key list for
 * this model. Customers compare by numeric id, and the nested Type enum maps the partner type
 * string to a constant.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class Customer extends ErpRecord implements Comparable {

    public static final String MODEL = "res.partner";

    // model related values
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_ADDRESS = "contact_address";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_SATATE_ID = "state_id";
    public static final String FIELD_IS_CUSTOMER = "customer";
    public static final String FIELD_IS_SUPPLIER = "supplier";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_SHIPPING_NOTES = "shipping_notes";
    public static final String FIELD_REF = "ref";
    public static final String FIELD_PAYMENT_TERMS = "property_payment_term_id";

    /**
     * Default key list used when FieldsProvider has no entry for this model. It is not final, so
     * the array can be reassigned.
     */
    public static String[] FIELDS = new String[] {
            "id", "name", "company_id", "city", "type",
            "contact_address", "customer", "display_name", "barcode", FIELD_SATATE_ID, FIELD_PAYMENT_TERMS};
    /**
     * Refers to the same array as FIELDS at class initialization, not a copy. Changing an element
     * of FIELDS therefore changes this too, while reassigning FIELDS later leaves this pointing at
     * the original array.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public static String[] getFields() {
        // A FieldsProvider entry for res.partner takes precedence over FIELDS, and the lookup runs
        // on every call, so a later change in the provider is picked up.
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }

        return FIELDS;
    }

    public Customer(ErpRecord erpRecord) {
        super(erpRecord);
    }

    /**
     * Builds a minimal customer from a pair: the key becomes the long id and the value fills both
     * name and display_name, so getReference and getDisplayName return the same text. A null pair
     * leaves the record empty; a non-null pair needs a non-null key because longValue is called on
     * it.
     */
    public Customer(ErpIdPair pair){
        super();
        if (pair != null) {
            put("id", pair.getKey().longValue());
            put(FIELD_REFERENCE, pair.getValue());
            put(FIELD_DISPLAY_NAME, pair.getValue());
        }
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    /**
     * The ref key is not in FIELDS, so it holds a value only when the provider's key list or the
     * source record includes it.
     */
    public String getRef() {return getStringValue(FIELD_REF);}

    public ErpIdPair getCompany(){ return getErpIdPair(FIELD_COMPANY);};

    public ErpIdPair getState() {
        return getErpIdPair(FIELD_SATATE_ID);
    }

    public String getAddress() {
        return getStringValue(FIELD_ADDRESS);
    }

    public boolean getIsCustomer() { return getBooleanValue(FIELD_IS_CUSTOMER); };

    @Override
    public String getDisplayName() {
        return getStringValue(FIELD_DISPLAY_NAME);
    }

    public String getBarcode() {
        return getStringValue(FIELD_BARCODE);
    }

    public String getCity() { return getStringValue(FIELD_CITY);}

    /**
     * Maps the stored string through Type.get, so a missing or unknown value such as "foo" gives
     * null rather than an exception.
     */
    public Type getType() { return Type.get(getStringValue(FIELD_TYPE)); }

    public String getShippingNotes() { return getStringValue(FIELD_SHIPPING_NOTES, null); }

    /**
     * Orders by numeric id ascending: id 5 against id 9 gives -1, and equal ids give 0. The
     * argument must be a Customer, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        Customer comparable = (Customer)another;
        if (this.getId().longValue() == comparable.getId().longValue()) {
            return 0;
        }
        // Compares the long values instead of subtracting them, so large ids cannot overflow the
        // int result.
        return this.getId().longValue() > comparable.getId().longValue() ? 1: -1;
    }

    /**
     * Each constant pairs a label with the string stored under the partner's type key.
     */
    public enum Type {
        CONTACT("Contact", "contact"),
        INVOICE("Invoice address", "invoice"),
        DELIVERY("Delivery address", "delivery"),
        OTHER("Other address", "other"),
        PRIVATE("Private address", "private");

        String name;
        String value;

        Type(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans the constants in order and matches value exactly and case-sensitively. Because
         * equals is called on the constant's value, a null argument returns null instead of
         * throwing, and so does an unmatched string.
         */
        public static Type get(String value) {
            for(Type type: Type.values()) {
                if(type.getValue().equals(value)) {
                    return type;
                }
            }

            return null;
        }

    }
}
