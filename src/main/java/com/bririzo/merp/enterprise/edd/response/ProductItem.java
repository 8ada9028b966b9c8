/*
 * One product entry read by Gson: a numeric id, which defaults to 0 when missing, and a package
 * name.
 */
package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductItem implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("package_name")
    private String packageName;

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
