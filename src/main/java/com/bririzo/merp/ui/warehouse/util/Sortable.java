/*
 * Implemented by screens whose list the host's sort menu can order.
 */
package com.bririzo.merp.ui.warehouse.util;

/**
 * A screen whose list the host's sort menu can order.
 */
public interface Sortable {
    void sortIncrease();

    void reverseSort();

    boolean isIncreaseSort();
}
