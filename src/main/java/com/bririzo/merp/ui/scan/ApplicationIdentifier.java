/*
 * Table of GS1 Application Identifiers that ElementStrings uses to split a barcode. find matches
 * an AI at a position, and getIdentifierLength tells where its data starts. The length,
 * fixed-length flag and format tell where the data ends and how it is checked. fromKey looks an
 * entry up by its exact key for ParseResult.getString(String).
 */
package com.bririzo.merp.ui.scan;

/**
 * GS1 Application Identifiers the warehouse reads from GS1 barcodes. Each gives its AI key, the
 * length of its data (exact when fixed, at most when variable) and how the data reads. A decimal AI
 * is the key plus one digit that tells how many of its six digits are decimals: "3103000125" is
 * ITEM_NET_WEIGHT_KG with value 0.125.
 */
public enum ApplicationIdentifier {
    SSCC("00", 18, true, Format.NUMERIC),
    GTIN("01", 14, true, Format.NUMERIC),
    CONTAINED_GTIN("02", 14, true, Format.NUMERIC),
    BATCH_OR_LOT_NUMBER("10", 20, false, Format.ALPHANUMERIC),
    PRODUCTION_DATE("11", 6, true, Format.DATE),
    DUE_DATE("12", 6, true, Format.DATE),
    PACKAGING_DATE("13", 6, true, Format.DATE),
    BEST_BEFORE_DATE("15", 6, true, Format.DATE),
    SELL_BY_DATE("16", 6, true, Format.DATE),
    EXPIRATION_DATE("17", 6, true, Format.DATE),
    SERIAL_NUMBER("21", 20, false, Format.ALPHANUMERIC),
    VARIABLE_COUNT("30", 8, false, Format.NUMERIC),
    COUNT_OF_TRADE_ITEMS("37", 8, false, Format.NUMERIC),
    /**
     * Decimal AIs list only their three-digit key here. The fourth digit in the code is read by
     * ElementStrings as the number of decimals.
     */
    ITEM_NET_WEIGHT_KG("310", 6, true, Format.DECIMAL),
    ITEM_LENGTH_METRES("311", 6, true, Format.DECIMAL),
    ITEM_WIDTH_METRES("312", 6, true, Format.DECIMAL),
    ITEM_HEIGHT_METRES("313", 6, true, Format.DECIMAL),
    ITEM_NET_VOLUME_LITRES("315", 6, true, Format.DECIMAL),
    ITEM_NET_VOLUME_CUBIC_METRES("316", 6, true, Format.DECIMAL),
    ITEM_NET_WEIGHT_POUNDS("320", 6, true, Format.DECIMAL),
    ITEM_LENGTH_INCHES("321", 6, true, Format.DECIMAL),
    ITEM_LENGTH_FEET("322", 6, true, Format.DECIMAL),
    ITEM_LENGTH_YARDS("323", 6, true, Format.DECIMAL),
    ITEM_WIDTH_INCHES("324", 6, true, Format.DECIMAL),
    ITEM_WIDTH_FEET("325", 6, true, Format.DECIMAL),
    ITEM_WIDTH_YARDS("326", 6, true, Format.DECIMAL),
    ITEM_HEIGHT_INCHES("327", 6, true, Format.DECIMAL),
    ITEM_HEIGHT_FEET("328", 6, true, Format.DECIMAL),
    ITEM_HEIGHT_YARDS("329", 6, true, Format.DECIMAL),
    CONSIGNMENT_NUMBER("401", 30, false, Format.ALPHANUMERIC);

    public enum Format {
        NUMERIC,
        ALPHANUMERIC,
        DATE,
        DECIMAL
    }

    private final String mKey;
    private final int mLength;
    private final boolean mFixedLength;
    private final Format mFormat;

    ApplicationIdentifier(String key, int length, boolean fixedLength, Format format) {
        mKey = key;
        mLength = length;
        mFixedLength = fixedLength;
        mFormat = format;
    }

    public String getKey() {
        return mKey;
    }

    public int getLength() {
        return mLength;
    }

    public boolean isFixedLength() {
        return mFixedLength;
    }

    public Format getFormat() {
        return mFormat;
    }

    /**
     * Length of the AI itself in the barcode: a decimal AI carries one more digit.
     */
    public int getIdentifierLength() {
        // Example: "310" is DECIMAL, so 3 + 1 = 4 characters, and its data starts at position + 4.
        // "01" gives 2.
        return mKey.length() + (mFormat == Format.DECIMAL ? 1 : 0);
    }

    /**
     * The identifier whose AI starts the given text at the given position, or null.
     */
    public static ApplicationIdentifier find(String text, int position) {
        // No key is a prefix of another, so at most one constant matches. A new key that is a
        // prefix of an existing one would be decided by declaration order.
        for (ApplicationIdentifier identifier : values()) {
            // startsWith with an offset returns false when fewer characters than the key remain,
            // so a position near the end gives null rather than an exception.
            if (text.startsWith(identifier.mKey, position)) {
                return identifier;
            }
        }
        return null;
    }

    public static ApplicationIdentifier fromKey(String key) {
        // Returns null for an unknown key. A decimal AI is found only by its three-digit key,
        // never with its decimals digit attached.
        for (ApplicationIdentifier identifier : values()) {
            if (identifier.mKey.equals(key)) {
                return identifier;
            }
        }
        return null;
    }
}
