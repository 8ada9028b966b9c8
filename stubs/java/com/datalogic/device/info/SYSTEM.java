package com.datalogic.device.info;

/**
 * Stand-in for Datalogic's device information (com.datalogic.device.info, served by no registry; on
 * a Datalogic device the system provides it). BARCODE_SCANNER_TYPE names the built-in scanner and is
 * null on a device without one, as here; a test sets it to stand for a Datalogic device.
 */
public class SYSTEM {
    public static Object BARCODE_SCANNER_TYPE = null;
}
