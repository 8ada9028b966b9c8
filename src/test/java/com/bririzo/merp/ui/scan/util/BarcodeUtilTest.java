package com.bririzo.merp.ui.scan.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeUtilTest {

    @Test
    public void upcAndEanCheckDigitsAreVerified() {
        assertTrue(BarcodeUtil.checkStandardUPCEANChecksum("036000291452"));
        assertTrue(BarcodeUtil.checkStandardUPCEANChecksum("4006381333931"));
        assertFalse(BarcodeUtil.checkStandardUPCEANChecksum("036000291453"));
        assertFalse(BarcodeUtil.checkStandardUPCEANChecksum("03600029145A"));
        assertFalse(BarcodeUtil.checkStandardUPCEANChecksum(""));
    }
}
