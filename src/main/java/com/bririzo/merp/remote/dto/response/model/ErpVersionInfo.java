/*
 * Holds the server version details that Gson fills from the JSON names in the annotations, and
 * sorts them into an ErpApiVersion. getApiVersion tries the plain version string first, then the
 * server_version_info array, and getPrettyName uses that result to choose which string to show.
 * The enum also records whether a session id goes with each version.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;

/**
 * Server version and capabilities information
 */
public class ErpVersionInfo implements Serializable {
    @SerializedName(value = "server_serie")
    private String serverSerie;
    @SerializedName(value = "server_version_info")
    private Object[] serverVersionInfo;
    @SerializedName(value = "server_version")
    private String serverVersion;
    @SerializedName(value = "protocol_version")
    private int protocolVersion;

    /**
     * Carries no SerializedName, so Gson maps it from a JSON key named version.
     */
    private String version;


    /**
     * Only the 6.x and 7.x entries are built with the session-id flag set to true.
     */
    public enum ErpApiVersion {
        API_V_6_X(true),
        API_V_7_X(true),
        API_V_7_SAAS(false),
        API_V_8_X(false),
        API_V_9_SAAS(false),
        API_V_9_X(false),
        API_V_10_X(false),
        API_V_11_X(false),
        API_V_12_X(false),
        API_V_13_X(false),
        API_V_14_X(false),
        API_V_15_X(false),
        API_V_16_X(false),
        UNDEFINED(false);

        private boolean mShouldIncludeSessionId;

        ErpApiVersion(boolean shouldIncludeSessionId) {
            mShouldIncludeSessionId = shouldIncludeSessionId;
        }

        public boolean isShouldIncludeSessionId() {
            return mShouldIncludeSessionId;
        }
    }

    /**
     * Returns an instance with no fields set.
     */
    public static ErpVersionInfo createUndefined() {
        return new ErpVersionInfo();
    }

    public String getServerSerie() {
        return serverSerie;
    }

    public void setServerSerie(final String serverSerie) {
        this.serverSerie = serverSerie;
    }

    public Object[] getServerVersionInfo() {
        return serverVersionInfo;
    }

    public void setServerVersionInfo(final Object[] serverVersionInfo) {
        this.serverVersionInfo = serverVersionInfo;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(final String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(final int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A non-empty version string gives 6.x, whatever the array holds.
     */
    public ErpApiVersion getApiVersion() {
        if (!ValueHelper.isEmpty(version)) {
            // API version is 6.x
            return ErpApiVersion.API_V_6_X;
        } else if (ValueHelper.isEmpty(serverVersionInfo)) {
            /*
            If there is no new-formatted version and no formatted version -
            we are undefined
             */
            return ErpApiVersion.UNDEFINED;
        }

        // Major and minor come from the first two array items, and the minor is 0 when only one
        // item is present. For example, [15, 1] gives 16.x, [15, 0] gives 15.x, [17] gives 16.x,
        // and a major of 5 falls through to UNDEFINED.
        int version = ValueHelper.dataToInt(serverVersionInfo[0]);
        int subVersion = serverVersionInfo.length > 1 ? ValueHelper.dataToInt(serverVersionInfo[1]) : 0;
        if(version == 1) {
            // A major version of 1 is treated as 11.x
            return ErpApiVersion.API_V_11_X;
        } else if(version == 7) {
            // API version is 7.x or 7.x saas
            if (serverVersionInfo.length > 1 && ValueHelper.dataToString(serverVersionInfo[1], "").contains("saas")) {
                return ErpApiVersion.API_V_7_SAAS;
            } else {
                return ErpApiVersion.API_V_7_X;
            }

        } else if (version == 8) {
            // An 8.x server reporting saas~6 is treated as 9 saas
            if (serverVersionInfo.length >= 2 && "saas~6".equals(serverVersionInfo[1])) {
                return ErpApiVersion.API_V_9_SAAS;
            } else {
                return ErpApiVersion.API_V_8_X;
            }
        } else if (version == 9) {
            return ErpApiVersion.API_V_9_X;
        }else if (version == 10) {
            return ErpApiVersion.API_V_10_X;
        }else if (version == 11) {
            return ErpApiVersion.API_V_11_X;
        }else if (version == 12) {
            return ErpApiVersion.API_V_12_X;
        }else if (version == 13) {
            return ErpApiVersion.API_V_13_X;
        }else if (version == 14) {
            return ErpApiVersion.API_V_14_X;
        }else if (version == 15) {
            if(subVersion > 0){
                return ErpApiVersion.API_V_16_X;
            }else {
                return ErpApiVersion.API_V_15_X;
            }
        }else if (version > 15) {
            return ErpApiVersion.API_V_16_X;
        }
        return ErpApiVersion.UNDEFINED;
    }

    @Override
    public String toString() {
        return "Api version: " + getApiVersion();
    }

    /**
     * For 6.x this shows the plain version string, and for every other result it shows
     * server_version, which may be null.
     */
    public String getPrettyName() {
        switch (getApiVersion()) {
            case API_V_6_X:
                return version;
            default:
                return serverVersion;
        }
    }
}
