/*
 * Holds the JSON reply of a license activation call as a Serializable bean that Gson fills by the
 * snake_case keys in each @SerializedName, while @Expose keeps every field mapped even when the
 * Gson instance is built to skip unannotated fields. Most accessors pass a stored field straight
 * through. Two of them convert on every read instead: getLicense maps the raw license string
 * through EddLicensingManager.License.get, and getItemId narrows a loosely typed id. Because
 * nothing is converted at parse time, a reply with an unexpected license string or id type still
 * deserializes, and the conversion happens only when the getter is called.
 */
package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;

import java.io.Serializable;

public class ActivateLicense implements Serializable {

    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("license")
    private String license;
    /**
     * Declared as Object rather than Integer so that parsing does not depend on the JSON type the
     * reply uses for item_id; setItemId only ever stores an Integer here.
     */
    @Expose
    @SerializedName("item_id")
    private Object itemId;
    @Expose
    @SerializedName("item_name")
    private String itemName;
    @Expose
    @SerializedName("license_limit")
    private Integer licenseLimit;
    @Expose
    @SerializedName("site_count")
    private Integer siteCount;
    @Expose
    @SerializedName("expires")
    private String expires;
    @Expose
    @SerializedName("activations_left")
    private String activationsLeft;
    @Expose
    @SerializedName("checksum")
    private String checksum;
    @Expose
    @SerializedName("payment_id")
    private Integer paymentId;
    @Expose
    @SerializedName("customer_name")
    private String customerName;
    @Expose
    @SerializedName("customer_email")
    private String customerEmail;
    @Expose
    @SerializedName("price_id")
    private String priceId;

    /**
     * Read-only from this class: there is no setter, so the error text only ever comes from
     * deserialization.
     */
    public String getError() {
        return error;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Returns the converted form on each call rather than the stored string; setLicense takes the
     * raw string, so a get after a set goes through the same conversion.
     */
    public EddLicensingManager.License getLicense() {
        return EddLicensingManager.License.get(license);
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Returns the id only when the stored object is an Integer; a string, a Double or any other
     * type yields null, so callers must handle null even when item_id was present in the reply.
     */
    public Integer getItemId() {
        return itemId instanceof Integer ? (Integer) itemId : null;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getLicenseLimit() {
        return licenseLimit;
    }

    public void setLicenseLimit(Integer licenseLimit) {
        this.licenseLimit = licenseLimit;
    }

    public Integer getSiteCount() {
        return siteCount;
    }

    public void setSiteCount(Integer siteCount) {
        this.siteCount = siteCount;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getActivationsLeft() {
        return activationsLeft;
    }

    public void setActivationsLeft(String activationsLeft) {
        this.activationsLeft = activationsLeft;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public Integer getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Integer paymentId) {
        this.paymentId = paymentId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    @Override
    public String toString() {
        // Builds a short log form from the success flag, the converted license and the expiry
        // string. There is no space before "exp:", so the license and the expiry run together,
        // e.g. "true Xexp:…".
        return getSuccess() + " " + getLicense() + "exp:" + getExpires();
    }
}
