/*
 * Checks the trailing check digit of a numeric UPC/EAN-style code and rejects any non-digit
 * character.
 */
package com.bririzo.merp.ui.scan.util;

public class BarcodeUtil {

    public static boolean checkStandardUPCEANChecksum(CharSequence s) {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int sum = 0;
        // Starting one place left of the last digit, every second digit gets weight 3 and the rest
        // get weight 1.
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            sum += digit;
        }
        // For example, "17" gives 1*3 + 7 = 10, so it passes.
        return sum % 10 == 0;
    }
}
