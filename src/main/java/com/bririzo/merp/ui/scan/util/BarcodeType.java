/*
 * Holds only UNKNOWN, so no other barcode kind can be expressed.
 */
package com.bririzo.merp.ui.scan.util;

/**
 * Kind of barcode a search profile expects; UNKNOWN matches any code.
 */
public enum BarcodeType {
    UNKNOWN
}
