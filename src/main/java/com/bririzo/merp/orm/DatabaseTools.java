/*
 * Seeds the local sync configuration tables with the server models and fields that contacts and
 * calendar synchronisation map onto Android data. A single DatabaseTools is created by init, which
 * stores the Application context in a static field; getHelper and every setup method read that
 * context, so init must run first. The setup methods take a DatabaseHelper, create SyncModelEntity
 * rows through its model DAO, then add SyncFieldEntity rows through its field DAO. Each field is
 * added only when the model's existing field names from getFieldNames lack it, so a rerun does not
 * add that field name twice.
 */
package com.bririzo.merp.orm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.dao.SyncFieldDao;
import com.bririzo.merp.orm.dao.SyncModelDao;
import com.bririzo.merp.orm.entity.SyncFieldEntity;
import com.bririzo.merp.orm.entity.SyncModelEntity;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.sync.SyncType;

import java.sql.SQLException;
import java.util.Set;

public class DatabaseTools {

    private static final String TAG = "DatabaseTools";

    /**
     * Set once by init; until then getInstance throws instead of returning null.
     */
    private static DatabaseTools INSTANCE;

    /**
     * Cached helper filled on the first getHelper call and reused by all later calls.
     */
    private static DatabaseHelper instance;

    /**
     * Written by the constructor and read by getHelper and the setup methods, both to obtain the
     * helper and to resolve localized labels from string resources.
     */
    private static Context mContext;

    public DatabaseTools(Application context) {
        mContext = context;
    }

    public static DatabaseTools getInstance() {
        DatabaseTools result = INSTANCE;
        if (result == null) {
            throw new IllegalStateException("ErpService is not initialized.");
        }
        return result;
    }

    /**
     * A second call only logs and returns, so the context from the first call stays in use.
     */
    public static void init(Application context) {
        if (INSTANCE != null) {
            Log.d(TAG, "ErpService already initialized.");
            return;
        }

        INSTANCE = new DatabaseTools(context);
    }

    /**
     * Lazily asks OpenHelperManager for the helper using the stored context; calling this before
     * init passes a null context.
     */
    public static DatabaseHelper getHelper() {
        if (instance == null){
            instance = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        return instance;
    }

    /**
     * Registers the customer and employee contact models, then fills each with its field mappings,
     * using the string resources for display labels.
     */
    public static void setupContactsSync(DatabaseHelper helper) throws SQLException {
        SyncModelDao modelDao = helper.getSyncModelDao();
        SyncFieldDao fieldDao = helper.getSyncFieldDao();

        // Both models use SyncType.CONTACTS with a title, a subtitle, the server model name and
        // false for the last flag.
        SyncModelEntity customers = new SyncModelEntity(SyncType.CONTACTS, mContext.getString(R.string.contact_customers), mContext.getString(R.string.contact_customers_sub_title),
                "res.partner", false);
        SyncModelEntity employees = new SyncModelEntity(SyncType.CONTACTS, mContext.getString(R.string.contact_employees), mContext.getString(R.string.contact_employees_sub_title),
                "hr.employee", false);

        // The models are created before any field rows so that each SyncFieldEntity can reference
        // a saved model.
        modelDao.create(customers);
        modelDao.create(employees);

        // Reading the existing names first makes each following block a no-op when that server
        // field is already mapped for this model.
        Set<String> customerFields = fieldDao.getFieldNames(customers);
        if (!customerFields.contains("name")){
            // The name field is the only one given the current time in the last argument; every
            // other field here passes 0L.
            fieldDao.create(new SyncFieldEntity(customers, mContext.getString(R.string.mime_name),
                    "name", "vnd.android.cursor.item/name", 0, System.currentTimeMillis()));
        }
        if (!customerFields.contains("company_id")){
            fieldDao.create(new SyncFieldEntity(customers, mContext.getString(R.string.contact_mime_organization),
                    "company_id", "vnd.android.cursor.item/organization", 0, 0L));
        }
        if (!customerFields.contains("email")){
            fieldDao.create(new SyncFieldEntity(customers, mContext.getString(R.string.contact_mime_email),
                    "email", "vnd.android.cursor.item/email_v2", 0, 0L));
        }
        if (!customerFields.contains("phone")){
            fieldDao.create(new SyncFieldEntity(customers, mContext.getString(R.string.contact_mime_phone),
                    "phone", "vnd.android.cursor.item/phone_v2",
                    3, 0L));
        }
        if (!customerFields.contains("image_medium")){
            fieldDao.create(new SyncFieldEntity(customers, mContext.getString(R.string.contact_mime_photo),
                    "image_medium", "vnd.android.cursor.item/photo",
                    0, 0L));
        }

        // Employees map the same Android data kinds as customers but to their own server field
        // names, such as work_phone and work_email.
        Set<String> employeeFields = fieldDao.getFieldNames(employees);
        if (!employeeFields.contains("name")){
            fieldDao.create(new SyncFieldEntity(employees, mContext.getString(R.string.mime_name),
                    "name", "vnd.android.cursor.item/name", 0, System.currentTimeMillis()));
        }
        if (!employeeFields.contains("work_phone")){
            fieldDao.create(new SyncFieldEntity(employees, mContext.getString(R.string.contact_mime_phone),
                    "work_phone", "vnd.android.cursor.item/phone_v2", 3, 0L));
        }
        if (!employeeFields.contains("mobile_phone")){
            // Mobile and work phone share the phone_v2 data kind and label and differ only in the
            // numeric argument, 2 here versus 3 for work_phone.
            fieldDao.create(new SyncFieldEntity(employees, mContext.getString(R.string.contact_mime_phone),
                    "mobile_phone", "vnd.android.cursor.item/phone_v2", 2, 0L));
        }
        if (!employeeFields.contains("work_email")){
            fieldDao.create(new SyncFieldEntity(employees, mContext.getString(R.string.contact_mime_email),
                    "work_email", "vnd.android.cursor.item/email_v2", 0, 0L));
        }
        if (!employeeFields.contains("image_medium")){
            fieldDao.create(new SyncFieldEntity(employees, mContext.getString(R.string.contact_mime_photo),
                    "image_medium", "vnd.android.cursor.item/photo",
                    0, 0L));
        }
    }

    /**
     * Registers two calendar models, one per server model name. Each then gets its fields from
     * createCalendarFields, called with an API version that picks the date field names.
     */
    public static void setupCalendarSync(DatabaseHelper helper) throws SQLException {
        SyncModelDao modelDao = helper.getSyncModelDao();
        // Both entities take calendar_events as their title and differ in subtitle and server
        // model name.
        SyncModelEntity calendar = new SyncModelEntity(SyncType.CALENDAR, mContext.getString(R.string.calendar_events),
                mContext.getString(R.string.calendar_meetings_sub_title), "crm.meeting", false);
        SyncModelEntity events = new SyncModelEntity(SyncType.CALENDAR, mContext.getString(R.string.calendar_events),
                mContext.getString(R.string.calendar_events_sub_title), "calendar.event", false);

        modelDao.create(calendar);
        modelDao.create(events);

        // crm.meeting is given the 7.x date names and calendar.event the 8.x ones, so the two
        // models end up with different start and end fields.
        createCalendarFields(helper, "crm.meeting", ErpVersionInfo.ErpApiVersion.API_V_7_X);
        createCalendarFields(helper, "calendar.event", ErpVersionInfo.ErpApiVersion.API_V_8_X);
    }

    /**
     * Maps server calendar fields to the Android calendar column names given as the fourth
     * argument, for example location to eventLocation and class to accessLevel.
     */
    private static void createCalendarFields(DatabaseHelper helper, String model, ErpVersionInfo.ErpApiVersion version) throws SQLException {
        SyncFieldDao fieldDao = helper.getSyncFieldDao();
        SyncModelDao modelDao = helper.getSyncModelDao();
        // Looks up the model by type and name rather than taking an entity, so the model must
        // already be stored, as setupCalendarSync ensures.
        SyncModelEntity erpModel = modelDao.getSyncModel(SyncType.CALENDAR, model);
        Set<String> fields = fieldDao.getFieldNames(erpModel);

        if (!fields.contains("name")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_title),
                    "name", "title", 0, 0L));
        }

        if (!fields.contains("description")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_description),
                    "description", "description", 0, 0L));
        }

        if (!fields.contains("location")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_location),
                    "location", "eventLocation", 0, 0L));
        }

        // Start and end date fields are named differently depending on the server API version
        switch (version) {
            // These versions store start and end as date and end_date; both still map to dtstart
            // and dtend.
            case API_V_6_X:
            case API_V_7_X:
            case API_V_7_SAAS:
                if (!fields.contains("date")) {
                    fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_start_date),
                            "date", "dtstart", 0, 0L));
                }
                if (!fields.contains("end_date")) {
                    fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_end_date),
                            "end_date", "dtend", 0, 0L));
                }
                break;

            // From 8.x on, start and stop carry the same two columns.
            case API_V_8_X:
            case API_V_9_SAAS:
            case API_V_9_X:
            case API_V_10_X:
            case API_V_11_X:
            case API_V_12_X:
            case API_V_13_X:
            case API_V_14_X:
            case API_V_15_X:
            case API_V_16_X:
                if (!fields.contains("start")) {
                    fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_start_date),
                            "start", "dtstart", 0, 0L));
                }
                if (!fields.contains("stop")) {
                    fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_end_date),
                            "stop", "dtend", 0, 0L));
                }
                break;

            // A version not listed above gets no start or end field, but the fields after the
            // switch are still added.
            default:
                break;
        }

        // Duration and the remaining fields are added for every version.
        if (!fields.contains("duration")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_event_duration),
                    "duration", "duration", 0, 0L));
        }

        if (!fields.contains("allday")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_event_all_day),
                    "allday", "allDay", 0, 0L));
        }

        if (!fields.contains("vtimezone")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_event_time_zone),
                    "vtimezone", "eventTimezone", 0, 0L));
        }

        if (!fields.contains("organizer")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_organizer),
                    "organizer", "organizer", 0, 0L));
        }

        if (!fields.contains("class")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_access_level),
                    "class", "accessLevel", 0, 0L));
        }

        if (!fields.contains("show_as")) {
            fieldDao.create(new SyncFieldEntity(erpModel, mContext.getString(R.string.calendar_availability),
                    "show_as", "availability", 0, 0L));
        }
    }
}
