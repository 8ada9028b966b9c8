/*
 * Holds the state of a signed-in ERP session: the session id, the database name, the allowed and
 * current company, the user's display name, and the user context map sent by the server. The user
 * id, time zone and locale are read on demand from that map, with fixed fallbacks. isEmpty
 * combines the session id with the user id to tell whether the session is usable. emptySession
 * gives a blank instance for which isEmpty is true.
 */
package com.bririzo.merp.remote;

import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ErpSession implements Serializable {
    private static final String UID = "uid";
    private static final String TIME_ZONE = "tz";
    private static final String LANG = "lang";

    private String sessionId;
    private String db;
    private ArrayList<ErpId> companiesIds;
    private ArrayList<String> companies;
    private long companyId;
    private String companyName;
    /**
     * May be null; getUserId, getStringTimeZone, getTimeZone and getUserLocale check it for null
     * first.
     */
    private Map<String, Object> mUserContext;
    private String name;

    public ErpSession() { }

    /**
     * Copies the session id, database and context from the server result; the context is stored as
     * given, without the "from_ventor" entry that setUserContext adds.
     */
    public ErpSession(ErpSessionInfoResponse.ErpResult erpResult) {
        sessionId = erpResult.getSessionId();
        db = erpResult.getDB();
        mUserContext = erpResult.getUserContext();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public void setName(String name){
        this.name = name;
    }

    public void setCompanyName(String name){
        this.companyName = name;
    }

    public String getCompanyName(){
        return companyName;
    }

    public void setAllowedCompaniesIds(ArrayList<ErpId> companiesIds){
        this.companiesIds = companiesIds;
    }

    public List<ErpId> getAllowedCompaniesIds(){
        return this.companiesIds;
    }

    public List<String> getAllowedCompanies(){
        return this.companies;
    }

    public void setAllowedCompanies(ArrayList<String> companies){
        this.companies = companies;
    }

    public void setCompany(long companyId){
        this.companyId = companyId;
    }

    public long getCompanyId(){
        return this.companyId;
    }


    public void setUserContext(Map<String, Object> userContext) {
        if (userContext != null) {
            // Writes into the caller's own map, so that map gains this entry everywhere it is
            // shared; a null context is stored as null without error.
            userContext.put("from_ventor", true);
        }
        mUserContext = userContext;
    }

    /**
     * Allows to get user context in a generic Map representation.
     * @return generic user context presented as Map.
     */
    public Map<String, Object> getUserContext() {
        return mUserContext;
    }

    /**
     * Returns user identifier from which current session was created if session is active.
     * @return user identifier if session is active otherwise -1.
     */
    public Integer getUserId() {
        if (mUserContext == null) {
            return -1;
        }
        // Reads the "uid" entry through ValueHelper, passing -1 as the default.
        return ValueHelper.dataToInt(mUserContext.get(UID), -1);
    }

    public String getStringTimeZone() {
        if (mUserContext == null) {
            return "";
        }
        return ValueHelper.dataToString(mUserContext.get(TIME_ZONE), "");
    }

    public TimeZone getTimeZone() {
        // A null context or an empty "tz" value falls back to the device default zone; an id that
        // Java does not recognise makes TimeZone.getTimeZone return GMT.
        String tz = mUserContext != null ? ValueHelper.dataToString(mUserContext.get(TIME_ZONE), null) : null;
        if (ValueHelper.isEmpty(tz)) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(tz);
    }

    public String getUserLocale() {
        if (mUserContext == null) {
            return "";
        }
        return ValueHelper.dataToString(mUserContext.get(LANG), "");
    }


    public String getNameUser(){
        return this.name == null ? "" : this.name;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public boolean isEmpty() {
        // A session with an id but no context still counts as empty, because getUserId then
        // returns -1.
        return ValueHelper.isEmpty(sessionId) || (getUserId() < 0);
    }

    public static ErpSession emptySession() {
        return new ErpSession();
    }
}
