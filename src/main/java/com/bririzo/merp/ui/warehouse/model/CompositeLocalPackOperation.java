package com.bririzo.merp.ui.warehouse.model;

import java.io.Serializable;

/**
 * Wraps a pack operation with its variant and template so a list can be sorted into walking order.
 * All three should be non-null for compareTo.
 */
public class CompositeLocalPackOperation implements Comparable, Serializable {

    private ProductVariant mProduct;
    private ProductTemplate mTemplate;
    private PackOperation mOperation;

    public ProductVariant getProduct() {
        return mProduct;
    }

    public ProductTemplate getTemplate() {
        return mTemplate;
    }

    public PackOperation getOperation() {
        return mOperation;
    }

    public CompositeLocalPackOperation(ProductVariant product, ProductTemplate template, PackOperation operation) {
        mProduct = product;
        mTemplate = template;
        mOperation = operation;
    }

    /**
     * Orders operations by location, then by rack, row and case
     *
     * @param another operation
     * @return relative position in the list
     */
    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when the other object is not a CompositeLocalPackOperation.
        // Throws NullPointerException when either operation has no location or either template is
        // null.
        CompositeLocalPackOperation comparable = (CompositeLocalPackOperation) another;
        // Check location first
        int result = getOperation().getLocation().getValue().compareTo(comparable.getOperation().getLocation().getValue());
        if (result == 0) {
            // If locations are the same then check rack
            result = compareDetails(getTemplate().getRack(), comparable.getTemplate().getRack());
            // Each later key (row, then case) is consulted only while every earlier key is equal.
            if(result == 0) {
                // if racks are the same then check row
                result = compareDetails(getTemplate().getRow(), comparable.getTemplate().getRow());
            }

            if(result == 0) {
                // if rows are the same then check case
                result = compareDetails(getTemplate().getCase(), comparable.getTemplate().getCase());
            }
        }
        return result;
    }

    /**
     * Compare 2 details, null values go last
     * @param firstDetail on left
     * @param secondDetail on right
     * @return result of the comparison
     */
    private int compareDetails(String firstDetail, String secondDetail) {
        int result = 0;
        if(firstDetail != null || secondDetail != null) {
            if (firstDetail == null) {
                result = 1;
            } else if (secondDetail == null) {
                result = -1;
            } else {
                result = firstDetail.compareTo(secondDetail);
            }
        }
        return result;
    }

}
