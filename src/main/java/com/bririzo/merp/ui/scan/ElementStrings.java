/*
 * Walks a scanned string one Application Identifier at a time. It strips a symbology prefix and
 * any leading FNC1s, finds the AI with ApplicationIdentifier.find, cuts its data by fixed length
 * or up to the next separator, and lets ParseResult.put check and convert it. Any failure stops
 * the walk and marks the result partial, keeping the fields already stored. ParseResult holds two
 * maps: the raw data of every AI read, and the converted Date or BigDecimal for date and decimal
 * AIs.
 */
package com.bririzo.merp.ui.scan;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Parses the element strings of a GS1 barcode (GS1-128, DataMatrix, QR, DataBar): a run of
 * Application Identifiers, each followed by its data. Fixed-length data ends by its length, and
 * variable-length data at the group separator (FNC1, sent as ASCII 29) or at the end of the code.
 * A code that does not read as element strings to its end gives a partial result that keeps what
 * was read before the fault.
 */
public class ElementStrings {

    public static final char GROUP_SEPARATOR = '\u001D';
    /**
     * Prefixes a scanner may add in front of the data. Only the first matching one is removed.
     */
    private static final String[] SYMBOLOGY_IDENTIFIERS = {"]C1", "]e0", "]d2", "]Q3"};

    public static ParseResult parse(String barcode) {
        ParseResult result = new ParseResult();
        // Null gives an empty partial result instead of an exception.
        if (barcode == null) {
            result.mPartial = true;
            return result;
        }
        String code = barcode;
        for (String identifier : SYMBOLOGY_IDENTIFIERS) {
            if (code.startsWith(identifier)) {
                code = code.substring(identifier.length());
                break;
            }
        }
        int position = 0;
        // A leading FNC1 only marks the code as GS1.
        while (position < code.length() && code.charAt(position) == GROUP_SEPARATOR) {
            position++;
        }
        // A code that is empty, or only separators, after the prefix has nothing to read and is
        // partial.
        if (position == code.length()) {
            result.mPartial = true;
            return result;
        }
        while (position < code.length()) {
            ApplicationIdentifier identifier = ApplicationIdentifier.find(code, position);
            // Partial when no AI matches here, or when the code ends inside the AI itself, such as
            // a decimal AI missing its decimals digit.
            if (identifier == null || position + identifier.getIdentifierLength() > code.length()) {
                result.mPartial = true;
                return result;
            }
            int dataStart = position + identifier.getIdentifierLength();
            int dataEnd;
            if (identifier.isFixedLength()) {
                // Example: "0112345678901231" finds GTIN, with dataStart 2 and dataEnd 2 + 14 =
                // 16, the end of the code.
                dataEnd = dataStart + identifier.getLength();
                if (dataEnd > code.length()) {
                    result.mPartial = true;
                    return result;
                }
            } else {
                int separator = code.indexOf(GROUP_SEPARATOR, dataStart);
                dataEnd = separator < 0 ? code.length() : separator;
                // Variable data must be non-empty and no longer than the AI's maximum. "10"
                // followed directly by a separator, or a lot of 21 characters, is partial.
                if (dataEnd == dataStart || dataEnd - dataStart > identifier.getLength()) {
                    result.mPartial = true;
                    return result;
                }
            }
            String data = code.substring(dataStart, dataEnd);
            // code.substring(position, dataStart) is the AI as written. For decimal AIs this
            // includes the decimals digit that put reads.
            if (!result.put(identifier, code.substring(position, dataStart), data)) {
                result.mPartial = true;
                return result;
            }
            position = dataEnd;
            // A separator after fixed-length data is skipped too, so a code reads the same with or
            // without it.
            if (position < code.length() && code.charAt(position) == GROUP_SEPARATOR) {
                position++;
            }
        }
        return result;
    }

    /**
     * Data read from a GS1 barcode, by Application Identifier.
     */
    public static class ParseResult {
        /**
         * Raw data of every AI read, exactly as it appears in the code.
         */
        private final Map<ApplicationIdentifier, String> mStrings = new EnumMap<>(ApplicationIdentifier.class);
        /**
         * Only DATE and DECIMAL AIs get an entry here, so getDate and getDecimal return null for
         * any other AI.
         */
        private final Map<ApplicationIdentifier, Object> mValues = new EnumMap<>(ApplicationIdentifier.class);
        private boolean mPartial;

        /**
         * True when the code did not read as GS1 element strings to its end.
         */
        public boolean isPartial() {
            return mPartial;
        }

        public boolean contains(ApplicationIdentifier identifier) {
            return mStrings.containsKey(identifier);
        }

        /**
         * The data as it stands in the code ("171007" for an expiration date), or null.
         */
        public String getString(ApplicationIdentifier identifier) {
            return mStrings.get(identifier);
        }

        /**
         * Exact key lookup. A decimal AI answers to its three-digit key such as "310", and an
         * unknown key gives null.
         */
        public String getString(String key) {
            ApplicationIdentifier identifier = ApplicationIdentifier.fromKey(key);
            return identifier == null ? null : getString(identifier);
        }

        public Date getDate(ApplicationIdentifier identifier) {
            Object value = mValues.get(identifier);
            return value instanceof Date ? (Date) value : null;
        }

        public BigDecimal getDecimal(ApplicationIdentifier identifier) {
            Object value = mValues.get(identifier);
            return value instanceof BigDecimal ? (BigDecimal) value : null;
        }

        private boolean put(ApplicationIdentifier identifier, String ai, String data) {
            switch (identifier.getFormat()) {
                case NUMERIC:
                    if (!isDigits(data)) {
                        return false;
                    }
                    break;
                case ALPHANUMERIC:
                    for (int i = 0; i < data.length(); i++) {
                        // GS1 data is printable ASCII only.
                        if (data.charAt(i) < '!' || data.charAt(i) > 'z') {
                            return false;
                        }
                    }
                    break;
                case DATE:
                    Date date = toDate(data);
                    if (date == null) {
                        return false;
                    }
                    mValues.put(identifier, date);
                    break;
                case DECIMAL:
                    // The last character of the AI as written is the decimals digit: for "3102" it
                    // is '2'.
                    char decimals = ai.charAt(ai.length() - 1);
                    if (!isDigits(data) || decimals < '0' || decimals > '9') {
                        return false;
                    }
                    // Example: AI "3102" with data "000125" gives unscaled value 125 at scale 2,
                    // which is 1.25.
                    mValues.put(identifier, new BigDecimal(new BigInteger(data), decimals - '0'));
                    break;
            }
            // A repeated AI overwrites the earlier entry in both maps, so the last occurrence
            // wins.
            mStrings.put(identifier, data);
            return true;
        }

        private static boolean isDigits(String data) {
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                    return false;
                }
            }
            // An empty string does not count as digits, so empty numeric data fails.
            return !data.isEmpty();
        }

        /**
         * YYMMDD. The century is the one that puts the year within 49 years back and 50 years ahead
         * of now; day 00 is the last day of the month.
         */
        private static Date toDate(String data) {
            if (!isDigits(data)) {
                return null;
            }
            // The data is always 6 characters here, because every DATE AI is fixed-length 6 and
            // parse cuts exactly that much.
            int year = Integer.parseInt(data.substring(0, 2));
            int month = Integer.parseInt(data.substring(2, 4));
            int day = Integer.parseInt(data.substring(4, 6));
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Example: with the current year ending in 24, year 80 gives a difference of 56, which
            // is over 50, so the century drops by one. Year 10 gives -14 and keeps the century.
            int difference = year - currentYear % 100;
            int century = currentYear / 100;
            if (difference > 50) {
                century--;
            } else if (difference < -49) {
                century++;
            }
            if (month < 1 || month > 12) {
                return null;
            }
            // clear() drops the current time fields, so the resulting Date is at midnight in the
            // default time zone.
            calendar.clear();
            // The day is set to 1 first, so that getActualMaximum measures the target month and
            // year. For example, February of a leap year gives 29.
            calendar.set(century * 100 + year, month - 1, 1);
            int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (day > lastDay) {
                return null;
            }
            // Day 00 becomes the month's last day. For example, month 02 with day 00 in a leap
            // year gives the 29th.
            calendar.set(Calendar.DAY_OF_MONTH, day == 0 ? lastDay : day);
            return calendar.getTime();
        }
    }
}
