package com.bririzo.merp.ui.util;

public class MenuExceptions {

    // Returns false for the listed menu names, true for all others
    public static boolean checkMenuExeptions (String name) {
        // A null name throws NullPointerException, since a String switch calls hashCode.
        switch (name) {
            case "Website":
            case "Point of Sale":
            case "Discuss":
                return false;
            default:
                return true;
        }
    }
}
