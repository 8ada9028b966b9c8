/*
 * Checks that ElementStrings.parse splits GS1 element strings into typed values by application
 * identifier. It also checks that faulty input sets isPartial while the values read before the
 * fault are kept.
 */
package com.bririzo.merp.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ElementStringsTest {

    private static final char GS = ElementStrings.GROUP_SEPARATOR;

    /**
     * Formats only the date part, so the tests compare days regardless of the time of day.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void gs1CodeWithGtinLotExpiryAndWeightParsesIntoItsValues() {
        ElementStrings.ParseResult result = ElementStrings.parse("]C10109501101020917" + "17251031" + "10LOT-7A" + GS + "3103000125");

        assertFalse(result.isPartial());
        assertEquals("09501101020917", result.getString(ApplicationIdentifier.GTIN));
        assertEquals("LOT-7A", result.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey()));
        // 17 + 251031 is expiry YYMMDD, 2025-10-31; 10 starts the variable lot LOT-7A, ended by
        // GS, and 3103 + 000125 is a net weight with three decimals, 0.125 kg. The leading ]C1 is
        // not kept in any value.
        assertEquals("2025-10-31", day(result.getDate(ApplicationIdentifier.EXPIRATION_DATE)));
        assertEquals(new BigDecimal("0.125"), result.getDecimal(ApplicationIdentifier.ITEM_NET_WEIGHT_KG));
        assertFalse(result.contains(ApplicationIdentifier.SSCC));
    }

    @Test
    public void dateRulesAndVariableFieldsAtTheEnd() {
        // Day 00 is the last day of the month; a count at the end needs no separator.
        ElementStrings.ParseResult result = ElementStrings.parse("00" + "340123450000000018" + "15240200" + "3712");

        assertFalse(result.isPartial());
        assertEquals("340123450000000018", result.getString(ApplicationIdentifier.SSCC));
        // 15 + 240200 is best-before with day 00, giving the last day of February 2024, a leap
        // year, so 29.
        assertEquals("2024-02-29", day(result.getDate(ApplicationIdentifier.BEST_BEFORE_DATE)));
        // 37 is the variable-length count; as the last field it runs to the end of the input,
        // giving 12.
        assertEquals("12", result.getString(ApplicationIdentifier.COUNT_OF_TRADE_ITEMS));
    }

    @Test
    public void malformedCodesAreReportedAsPartial() {
        // The GTIN read before the fault is kept.
        ElementStrings.ParseResult truncated = ElementStrings.parse("0109501101020917" + "1725");
        // After the GTIN, 17 is followed by only four of its six date digits.
        assertTrue(truncated.isPartial());
        assertEquals("09501101020917", truncated.getString(ApplicationIdentifier.GTIN));
        assertNull(truncated.getDate(ApplicationIdentifier.EXPIRATION_DATE));

        assertTrue(ElementStrings.parse("WIDGET-000123456").isPartial());
        // Month 13 is rejected; the next case has 21 characters after 10, one more than a lot
        // allows, and the last has letters inside the 14-digit GTIN.
        assertTrue(ElementStrings.parse("0109501101020917" + "17251332").isPartial());
        assertTrue(ElementStrings.parse("10" + "ABCDEFGHIJKLMNOPQRSTU").isPartial());
        assertTrue(ElementStrings.parse("01095011010209AB").isPartial());
    }
}
