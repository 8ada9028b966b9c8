/*
 * Static helpers for a mobile ERP client that turn loosely typed server values (JSON-decoded
 * numbers, strings, lists and maps) into dates, numbers, booleans and id pairs, and format them
 * back for display or for requests. Five shared SimpleDateFormat instances fixed to UTC are the
 * common state: the parsing methods use them directly, and most display methods clone one before
 * giving it the session's zone. Domain and context strings pass through getDomain, which fills in
 * the user id, substitutes field values from a record and its parent, and parses the result with
 * Gson. The parsed map or list then feeds the filter builders (domainFieldsFromActionContext,
 * getDefaultFilters, processDefaultFilters). The file also holds null-aware id comparisons,
 * unit-of-measure conversion and a small multi-line text builder.
 */
package com.bririzo.merp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActionUtil;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.TranslationEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.search.SearchViewBuilder;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure.UomType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueHelper {

    /**
     * Context keys that start with this prefix carry a field's default value and become "=" domain
     * conditions once the prefix is stripped. Because SEARCH_DOMAIN_FIELD is "search_default_",
     * such keys do not start with "default_" and are never taken by the default-domain code.
     */
    public static final String DEFAULT_DOMAIN_FIELD = "default_";
    public static final String SEARCH_DOMAIN_FIELD = "search_" + DEFAULT_DOMAIN_FIELD;
    /**
     * Combined with "id" in ACTIVE_ID, so "active_id" in a context string can be swapped for the
     * current record id.
     */
    public static final String ACTIVE_PREFIX = "active_";
    /**
     * A domain name written as "parent.x" is looked up as "x" in the parent record, provided a
     * parent record is passed to getDomain.
     */
    public static final String PARENT_PREFIX = "parent.";

    /**
     * Appended directly to a field name: the leading "+" repeats the last character of that name,
     * \b ends the word, and the lookahead rejects a match followed by a double quote, apostrophe
     * or dot. This leaves quoted keys such as 'uid' and dotted paths such as uid.name untouched.
     */
    public static final String FIELD_PATTERN = "+\\b(?!(\"|'|\\.))";
    /**
     * With user id 5, the context text {'default_user_id': uid} becomes {'default_user_id': 5},
     * while a quoted 'uid' stays as it is.
     */
    public static final String USER_ID = "uid" + FIELD_PATTERN;
    public static final String ACTIVE_ID =  ACTIVE_PREFIX + "id" + FIELD_PATTERN;

    /**
     * Finds bare identifiers in a domain string, which may carry the parent prefix, using the same
     * quote and dot lookahead. In [["state", "=", state]] only the second state matches, because
     * the first one is followed by a quote.
     */
    public static final String MODEL_FIELDS = "((parent.([a-zA-Z_0-9]))|([a-zA-Z_0-9]))+\\b(?!(\"|'|\\.))";
    private static final Pattern MODEL_FIELDS_PATTERN = Pattern.compile(MODEL_FIELDS);
    /**
     * Accepts an optional minus sign, digits and an optional fraction. "-3.5" matches, while "+3",
     * ".5" and "1e3" do not.
     */
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * All five formats are pinned to UTC. parse in dataToDate and stringDateToMillis reads server
     * strings as UTC, and callers that need another zone clone a format first, so the shared
     * instances keep UTC.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ERP_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {{
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }};

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ERP_FULL_DATE_FORMAT_NEW = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") {{
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }};

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ERP_FULL_DATE_FORMAT_ASTIR = new SimpleDateFormat("yyyy-MM-dd 20:59:59") {{
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }};

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ERP_SHORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd") {{
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }};

    /**
     * Slash-separated date only. dataToDate tries it last, after the dash and month-first forms.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ERP_SHORT_DATE_FORMAT_NEW = new SimpleDateFormat("yyyy/MM/dd") {{
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }};

    /**
     * Returns the value as display text in the session's zone, using the active translation's
     * pattern when one exists. A value that dataToDate cannot parse, such as a Boolean false for
     * an unset field, is returned unchanged.
     */
    public static Object applyDateTimeTranslation(Context context, Object data, ErpFieldType type) {
        TranslationEntity translation = UserService.getActiveTranslation(context);

        Date date = dataToDate(data);
        if (date == null) {
            return data;
        }

        // The shared format is cloned, so the setTimeZone call below changes only this copy and
        // the static UTC instance used for parsing is left alone.
        SimpleDateFormat format = (SimpleDateFormat) (type == ErpFieldType.DATE
                ? ERP_SHORT_DATE_FORMAT
                : ERP_FULL_DATE_FORMAT
        ).clone();

        // DATE fields use only the translation's date pattern, while datetime fields join the date
        // and time patterns with a space.
        if (translation != null && translation.getDateFormat() != null) {
            String datePattern;
            if (type == ErpFieldType.DATE) {
                datePattern = translation.getDateFormat();
            } else {
                datePattern = translation.getDateFormat() + " " + translation.getTimeFormat();
            }
            try {
                // An invalid pattern makes the SimpleDateFormat constructor throw
                // IllegalArgumentException. The catch logs it and keeps the cloned default format.
                format = new SimpleDateFormat(datePattern);
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Invalid date format (" + datePattern + "). We will use default instead.", e);
            }
        }

        // The parsed instant is UTC, so with a +02:00 session zone a server time of 10:00:00 is
        // shown as 12:00:00.
        format.setTimeZone(ErpService.getInstance().getSession().getTimeZone());
        return format.format(date);
    }

    /**
     * Normalises any value that dataToDate accepts to the "yyyy-MM-dd HH:mm:ss" UTC form that the
     * server strings use. A value it cannot parse is passed back as is.
     */
    public static Object convertDateTimeToOdooRequest(Object data) {

        Date date = dataToDate(data);
        if (date == null) {
            return data;
        }

        SimpleDateFormat format = (SimpleDateFormat) ERP_FULL_DATE_FORMAT.clone();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);

    }
    /**
     * Formats with the translation's date and time patterns but sets no zone. A translated format
     * uses the device default zone, while the fallback shared format prints UTC.
     */
    public static Object applyDateTimeOdooFormat(Context context, Object data) {
        TranslationEntity translation = UserService.getActiveTranslation(context);

        Date date = dataToDate(data);
        if (date == null) {
            return data;
        }

        // When no translation is active, the shared UTC instance is used directly without cloning.
        SimpleDateFormat format = ERP_FULL_DATE_FORMAT;

        if (translation != null) {
            String datePattern = translation.getDateFormat() + " " + translation.getTimeFormat();
            try {
                format = new SimpleDateFormat(datePattern);
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Invalid date format (" + datePattern + "). We will use default instead.", e);
            }
        }

        return format.format(date);
    }

    /**
     * The current instant as a UTC "yyyy-MM-dd HH:mm:ss" string, which is the same text layout as
     * ERP_FULL_DATE_FORMAT.
     */
    public static Object getDateToPutOdoo() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Same layout as above, but the wall time is that of the session's zone rather than UTC.
     */
    public static Object getDateToPutOdoo(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(ErpService.getInstance().getSession().getTimeZone());
        return format.format(date);
    }

    /**
     * Takes an instant, finds its wall time in the session zone, then subtracts that zone's
     * offset. The printed text is therefore the UTC wall time of the instant.
     */
    public static String getConvertedDateTimeToString(Date date){

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = ErpService.getInstance().getSession().getTimeZone();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        // Wall-clock time of the instant in the session zone, with no zone attached.
        LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.of(timeZone.getID())).toLocalDateTime();
        // getOffset gives the zone's offset at this instant, daylight saving and minutes included.
        // With a +2:00 zone, local wall time minus 2 hours prints the UTC wall time.
        ZonedDateTime zonedDateTime = ZonedDateTime.of( localDateTime, ZoneId.of( timeZone.getID() ) ).minusSeconds( timeZone.getOffset(date.getTime())/1000 );
        return zonedDateTime.format(formatter);
    }
    /**
     * Parses user-entered text with each pattern in turn, in the device default zone, and returns
     * the first success. If every pattern fails, it returns null.
     */
    public static Date getConvertedDateTimeToDate(String date){
        // Order matters because parse(String) accepts a prefix: the date-only pattern would read
        // the date from a string that also has a time and drop the time, so the pattern with time
        // is tried first.
        List<SimpleDateFormat> dateFormatList = Arrays.asList(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"),
                                                                 new SimpleDateFormat("MM/dd/yyyy"),
                                                                 new SimpleDateFormat("dd.MM.yyyy HH.mm.ss"),
                                                                 new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));
        for (SimpleDateFormat dateFormat:dateFormatList) {
            try {
                return dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Calendar carries the day into the next month or year as needed, and a negative count moves
     * back.
     */
    public static Date addDay (Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, day);
        return  calendar.getTime();
    }

    /**
     * millis is read as an epoch instant and printed in UTC with the given pattern and the default
     * locale. A null Long fails when it is unboxed.
     */
    public static String getDateFromLong(Long millis, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * digits, when present, holds two counts: [16, 2] builds the pattern of sixteen "#", a dot and
     * "##". A value of 3.5 then prints as "3.5", with no grouping. An empty or null list returns
     * the original data untouched.
     */
    public static Object applyDecimalTranslation(Context context, Object data, List<Long> digits) {

        // The value goes through float, so doubles lose precision beyond about seven significant
        // digits before formatting.
        float value = dataToFloat(data);

        final String SIMPLE_FORMAT = "###,##0.##";

        String format = SIMPLE_FORMAT;
        DecimalFormat df = new DecimalFormat(SIMPLE_FORMAT);

        if (!isEmpty(digits)) {
            format = "";
            for (int i = 0; i < digits.get(0); i++) {
                format += "#";
            }
            format += ".";
            for (int i = 0; i < digits.get(1); i++) {
                format += "#";
            }

            try {
                DecimalFormat digitsFormat = new DecimalFormat(format);
                TranslationEntity translation = UserService.getActiveTranslation(context);

                // With an active translation, only its decimal separator character is applied to
                // the built pattern. An empty separator throws inside the try, so df stays at the
                // "###,##0.##" default.
                if (translation != null) {
                    //find symbols
                    String separator = translation.getFieldDecimalFormat();

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator(separator.charAt(0));
                    df = new DecimalFormat(format, symbols);
                } else {
                    df = digitsFormat;
                }
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Invalid decimal format (" + SIMPLE_FORMAT + "). We will use default instead.", e);
            }

            // When digits were given, df is either the built pattern or, after a failure, the
            // default. In either case this returns formatted text rather than the raw data.
            return df.format(value);
        }

        return data;
    }

    /**
     * Replaces uid with the session user id and, when currentId is given, active_id with the id's
     * data. Both use the quote and dot lookahead of FIELD_PATTERN, so quoted keys are left alone.
     */
    public static String replaceContextPlaceholders(String context, ErpId currentId) {
        String result = context;
        Integer userId = ErpService.getInstance().getSession().getUserId();
        if (userId != null) {
            result = result.replaceAll(USER_ID, userId.toString());
        }
        if (currentId != null) {
            result = result.replaceAll(ACTIVE_ID, currentId.getData().toString());
        }
        return result;
    }

    /**
     * Whitespace-only strings count as empty, so "  " is treated like null.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() < 1;
    }
    public static boolean isEmpty(Collection data) {
        return data == null || data.isEmpty();
    }
    public static boolean isEmpty(Object[] data) {
        return data == null || data.length < 1;
    }
    public static boolean isEmpty(Map data) {
        return data == null || data.isEmpty();
    }
    /**
     * Empty when the id is null or reports isEmptyId.
     */
    public static boolean isEmpty(ErpId id) { return id == null || id.isEmptyId(); }

    /**
     * A pair counts as empty unless both its key and its display value are set.
     */
    public static boolean isEmpty(ErpIdPair idPair) { return idPair == null || idPair.getKey() == null || idPair.getValue() == null; }

    /**
     * A Boolean in a field that is not BOOLEAN counts as empty, and getDomain turns missing values
     * into false in the same way.
     */
    public static boolean isEmptyField(Object data, ErpFieldType type) {
        return data == null || (data instanceof Boolean && type != ErpFieldType.BOOLEAN);
    }

    /**
     * Gets the display name of a to-one value. From [7, "Main"] it returns "Main", from an
     * ErpIdPair its value, and from [7, false] or any other shape it returns null.
     */
    public static String getToOneValue(Object data) {
        if (data instanceof List) {
            List pair = ((List) data);
            if (pair.size() == 2) {
                Object value = pair.get(1);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        }
        if (data instanceof ErpIdPair) {
            return ((ErpIdPair) data).getValue();
        }
        return null;
    }

    /**
     * Non-numbers, null included, give "0.0". Numbers keep their own toString, so an Integer 3
     * gives "3".
     */
    public static String floatDataToString(Object data) {
        if (data instanceof Number) {
            return data.toString();
        }
        return "0.0";
    }

    /**
     * Fractions are truncated by intValue, so 3.9 gives "3". Non-numbers give "0".
     */
    public static String intDataToString(Object data) {
        if (data instanceof Number) {
            return Integer.toString(((Number) data).intValue());
        }
        return "0";
    }

    /**
     * Numbers convert directly. Blank or unparsable strings and every other type, including
     * Boolean false, give 0.0f.
     */
    public static float dataToFloat(Object data) {
        if (data instanceof Number) {
            return ((Number) data).floatValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return 0.0f;
            }
            try {
                return Float.parseFloat((String) data);
            } catch (NumberFormatException e) {
                Log.e("mERP", "Invalid float string: " + data, e);
                return 0.0f;
            }
        }
        return 0.0f;
    }

    /**
     * Same rules as dataToFloat, at double precision.
     */
    public static double dataToDouble(Object data) {
        if (data instanceof Number) {
            return ((Number) data).doubleValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return 0.0;
            }
            try {
                return Double.parseDouble((String) data);
            } catch (NumberFormatException e) {
                Log.e("mERP", "Invalid float string: " + data, e);
                return 0.0;
            }
        }
        return 0.0;
    }


    /**
     * Like dataToFloat, but each fallback returns defVal, so a caller can pass null to tell
     * "missing" apart from 0.
     */
    public static Float dataToFloat(Object data, Float defVal) {
        if (data instanceof Number) {
            return ((Number) data).floatValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return defVal;
            }
            try {
                return Float.parseFloat((String) data);
            } catch (NumberFormatException e) {
                Log.e("mERP", "Invalid float string: " + data, e);
                return defVal;
            }
        }
        return defVal;
    }

    public static int dataToInt(Object data) {
        return dataToInt(data, 0);
    }

    /**
     * Numbers are truncated by intValue. Strings fall back to defVal when blank, when they have no
     * digits, or when the digits overflow int.
     */
    public static int dataToInt(Object data, int defVal) {
        if (data instanceof Number) {
            return ((Number) data).intValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return defVal;
            }
            try {
                // Every non-digit character is removed before parsing, so "ID 42" parses as 42. A
                // string with no digits leaves "", which throws and falls back to defVal.
                String replaceData = ((String) data).replaceAll("[\\D]", "");
                return Integer.parseInt(replaceData);
            } catch (NumberFormatException e) {
                Log.e("mERP", "ValueHelper.dataToInt: " + data, e);
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * Unlike dataToInt, the string is parsed as it is, and every failure, blank included, returns
     * null instead of a default.
     */
    public static Integer dataToInteger(Object data) {
        if (data instanceof Number) {
            return ((Number) data).intValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return null;
            }
            try {
                return Integer.parseInt((String) data);
            } catch (NumberFormatException e) {
                Log.e("mERP", "Invalid integer string: " + data, e);
                return null;
            }
        }
        return null;
    }

    public static String dataToString(Object data) {
        return dataToString(data, null);
    }

    /**
     * Strings are returned as they are and numbers through toString. Every other type, Boolean
     * false included, gives defVal.
     */
    public static String dataToString(Object data, String defVal) {
        if (data instanceof String) {
            return (String) data;
        } else if (data instanceof Number) {
            return data.toString();
        }
        return defVal;
    }

    /**
     * The input is parsed as UTC "yyyy-MM-dd HH:mm:ss". A parse failure returns 0 rather than
     * null.
     */
    public static Long stringDateToMillis(String input) {
        Date date = null;
        try {
            date = ERP_FULL_DATE_FORMAT.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date != null) {
            return date.getTime();
        }
        return 0L;
    }

    /**
     * Gets the id of a to-one value. From a record it is its id, from a list its first element
     * (any length from 1), and from an ErpIdPair its key. Anything else gives null.
     */
    public static ErpId getToOneKey(Object data) {
        if (data instanceof ErpRecord) {
            return ((ErpRecord)data).getId();
        }
        if (data instanceof List) {
            List pair = ((List) data);
            if (pair.size() > 0) {
                return ErpId.erpIdWithData(pair.get(0));
            }
        }
        if (data instanceof ErpIdPair) {
            return ((ErpIdPair) data).getKey();
        }
        return null;
    }

    /**
     * Runs each domain through getDomain and merges every result that is a Map, so a later domain
     * overrides earlier keys and results that are lists are dropped.
     */
    public static HashMap<String, Object> processDomains(ErpRecord record, ErpRecord parentRecord, Object... domains) {
        HashMap<String, Object> domain = new HashMap<>();
        for (Object domainObject: domains) {
            Object converted = ValueHelper.getDomain(domainObject, record, parentRecord);
            if (converted instanceof Map) {
                domain.putAll((Map<String, Object>) converted);
            }
        }
        return domain;
    }

    /**
     * Collects the bare identifiers that getDomain must fill in from a record. Keywords true and
     * false (any case) and numbers are skipped, and duplicates are kept.
     */
    public static List<String> extractModelFieldsFromDomain(String domain) {
        List<String> modelFields = new ArrayList<>();

        // "not " is collapsed, so an operator written as 'not in' becomes one token that ends at
        // the quote and is skipped, instead of leaving a bare not to be read as a field.
        domain = domain.replaceAll("not ", "not");

        Matcher matcher = MODEL_FIELDS_PATTERN.matcher(domain);
        while (matcher.find()) {
            String group = matcher.group();
            if (isEmpty(group) ||
                    "true".equalsIgnoreCase(group) ||
                    "false".equalsIgnoreCase(group)) {
                continue;
            }
            // Anything Double can parse, such as 1 or 2.5, is a literal rather than a field name.
            try {
                Double.parseDouble(group);
                continue;
            } catch (NumberFormatException ignored) {
            }
            modelFields.add(group);
        }

        return modelFields;
    }

    /**
     * String domains are decoded, get the uid placeholder, lose trailing commas before "}", have
     * their field names replaced by record values, and are then parsed by Gson into Maps and
     * Lists. An ErpAction is processed through its own domain, and any other object is returned
     * unchanged.
     */
    public static Object getDomain(Object obj, ErpRecord record, ErpRecord parentRecord) {
        if (obj instanceof String) {
            Gson gson = GsonHelper.getGson();

            String srcDomain = (String) obj;
            String unescapedDomain = PYProcessor.decodeStringLiteral(srcDomain);
            String domain = replaceContextPlaceholders(unescapedDomain, null);
            // A comma before a closing brace is removed, so {'a': 1,} becomes {'a': 1} before the
            // strict parse.
            domain = domain.replaceAll("(,)+(\\s*\\})", "}"); //clean up invalid comma

            // Without a non-empty record no field names are filled in, so getDefaultFilters, which
            // passes empty records, only gets the placeholder and comma handling.
            if (null != record && record.size() > 0) {

                List<String> modelKeys = extractModelFieldsFromDomain(domain);
                Map<String, String> replacements = new HashMap<>();

                for (String key : modelKeys) {
                    Object data;
                    // The parent is consulted only when it is non-null. Otherwise the full
                    // "parent.x" name is looked up in the record itself.
                    if (key.startsWith(PARENT_PREFIX) && null != parentRecord) {
                        data = parentRecord.get(key.replace(PARENT_PREFIX, ""));
                        if (parentRecord.size() == 0) {
                            AnalyticsUtil.shared().logError("Processing parent field: " + key + " for empty parent.",
                                    new Exception("Empty parent field request exception (" + key + ").")
                            );
                        }
                    } else {
                        data = record.get(key);
                    }
                    // Missing values become false, so [["partner_id", "=", partner_id]] still
                    // parses when the record lacks partner_id.
                    if (data == null) data = false;

                    // A two-element list from a to-one field is reduced to its id. For [7, "Main"]
                    // the domain receives 7, written by Gson.
                    if (data instanceof List) {
                        List erpIdPair = ((List) data);
                        if (erpIdPair.size() == 2) {
                            data = erpIdPair.get(0);
                        }
                    }

                    // String values first leave a "#key" marker and are filled in after the loop,
                    // so later keys in the loop do not match words inside a string that is already
                    // inserted. For state "done", [["x","=",state]] becomes [["x","=","done"]].
                    if (data instanceof String) {
                        replacements.put("#" + key, gson.toJson(((String) data).replaceAll("\"", "#quot")));
                        domain = domain.replaceAll(key + FIELD_PATTERN, "#" + key);
                    } else {
                        domain = domain.replaceAll(key + FIELD_PATTERN, gson.toJson(data));
                    }
                }

                // Second pass: each marker is swapped for its JSON string. quoteReplacement keeps
                // backslashes and dollar signs in the value from being read as group references.
                for (Map.Entry<String, String> entry: replacements.entrySet()) {
                    String value = entry.getValue();
                    value = value.replaceAll("#quot", "\\\"");
                    domain = domain.replaceAll(Pattern.quote(entry.getKey()) + "\\b", Matcher.quoteReplacement(value));
                }

                Log.d("mERP", "domain processed: " + domain);
            }
            // If the text is still not valid for Gson, the error is logged and the original object
            // is returned, so callers must expect a raw String back.
            try {
                obj = gson.fromJson(domain, Object.class);
            } catch (Exception e) {
                Log.e("mERP", "Failed to parse domain: " + domain + " original:" + obj, e);
            }
        } else if (obj instanceof ErpAction) {
            obj = getDomain(((ErpAction) obj).getDomain(), record, parentRecord);
        }
        return obj;
    }

    public static ArrayList<Object> domainFieldsFromActionContext(Object contextObject, Set<String> filterFields, ErpRecord record, ErpRecord parentRecord) {
        return domainFieldsFromActionContext(contextObject, filterFields, record, parentRecord, false);
    }

    /**
     * Turns a context or domain into filter conditions. A Map yields [field, "=", value] for each
     * "default_" key whose field is in filterFields, while a List yields "|" and "&" operators and
     * three-element conditions, but only when includeOperators is set.
     */
    public static ArrayList<Object> domainFieldsFromActionContext(Object contextObject, Set<String> filterFields, ErpRecord record, ErpRecord parentRecord, boolean includeOperators) {
        ArrayList<Object> domainFields = new ArrayList<>();
        Object domainObject = getDomain(contextObject, record, parentRecord);

        if (domainObject instanceof Map) {
            Map map = ((Map)domainObject);
            processDomainFields(map.keySet(), filterFields, map, domainFields, includeOperators);
        } else if (domainObject instanceof List) {
            processDomainFields((List)domainObject, filterFields, null, domainFields, includeOperators);
        }

        return domainFields;
    }

    /**
     * map is null for the List case, so plain string entries in a list domain are ignored and only
     * operators and triples pass.
     */
    private static void processDomainFields(Collection items, Set<String> filterFields, Map map, ArrayList<Object> domainFields, boolean includeOperators) {
        for (Object contextKey: items) {
            if (includeOperators && ("|".equals(contextKey) || "&".equals(contextKey))) {
                domainFields.add(contextKey);
            } else if (contextKey instanceof String && null != map) {
                String contextStringKey = contextKey.toString();
                if (contextStringKey.startsWith(DEFAULT_DOMAIN_FIELD)) {
                    addDomainField(contextStringKey, DEFAULT_DOMAIN_FIELD, filterFields, map, domainFields);
                }
            } else if (includeOperators && contextKey instanceof List) {
                List keyList = (List) contextKey;
                if (keyList.size() == 3) {
                    domainFields.add(contextKey);
                }
            }
        }
    }

    /**
     * Strips the prefix, so "default_partner_id" becomes "partner_id". The condition is added only
     * when that name is one of filterFields, with the value read under the original key.
     */
    private static void addDomainField(String orignalKey, String prefix, Set<String> filterFields, Map map, ArrayList<Object> domainFields) {
        Log.d("mERP", "Search field: " + orignalKey);
        String domainKey = orignalKey.replaceAll(prefix, "");
        if (filterFields.contains(domainKey)) {
            Log.d("mERP", "Search field: " + orignalKey + ", is domain field: " + domainKey);
            domainFields.add(new Object[]{domainKey, "=", map.get(orignalKey)});
        } else {
            Log.d("mERP", "Search field: " + orignalKey + ", not domain field: " + domainKey);
        }
    }

    /**
     * @return should return Long if is string parsed as Long
     */
    public static Long dataToLongObject(Object data) {
        // Doubles are truncated by longValue, and a decimal string such as "12.0" fails parseLong
        // and gives null.
        if (data instanceof Number) {
            return ((Number) data).longValue();
        } else if (data instanceof String) {
            if (ValueHelper.isEmpty((String) data)) {
                return null;
            }
            try {
                return Long.parseLong((String) data);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Every case where dataToLongObject gives null becomes 0.
     */
    public static long dataToLong(Object data) {
        Long value = dataToLongObject(data);
        return value == null ? 0 : value;
    }

    /**
     * Tries the dash full form, dash date-only, month-first full and slash date-only, all in UTC.
     * The full forms come before their date-only forms because parse reads a valid prefix and
     * would silently drop the time. Any other type, or a string that matches none, gives null.
     */
    public static Date dataToDate(Object data) {
        if (data instanceof Date) {
            return (Date)data;
        } else if (data instanceof String) {
            try {
                return ERP_FULL_DATE_FORMAT.parse((String)data);
            } catch (ParseException e1) {
                try {
                return ERP_SHORT_DATE_FORMAT.parse((String)data);
                } catch (ParseException e2) {
                    try {
                        return ERP_FULL_DATE_FORMAT_NEW.parse((String)data);
                    }catch (ParseException e3){
                        try {
                            return ERP_SHORT_DATE_FORMAT_NEW.parse((String)data);
                        } catch (ParseException e4) {
                            Log.e("mERP", "Invalid date format ("+data+")! ", e2);
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Only exact values count as true: Boolean true, a number whose intValue is 1 (1.5 included),
     * or the strings "true" and "1". "True" gives false.
     */
    public static boolean dataToBoolean(Object field) {
        boolean result = false;
        if (field instanceof Boolean) {
            result = (Boolean) field;
        } else if (field instanceof Number) {
            result = ((Number) field).intValue() == 1;
        } else if (field instanceof String) {
            result = "true".equals(field) || "1".equals(field);
        }
        return result;
    }

    /**
     * Turns decimal hours into zero-padded "HH:mm" text. 1.75 gives hours 1 and minutes
     * round(0.75*60) = 45, so "01:45".
     */
    public static String floatTimeValue(float floatValue) {
        long hours = (long)floatValue;
        long minutes = Math.round(((floatValue % 1) * 60));
        // Rounding can reach a whole hour. With 1.999, round(59.94) is 60, which is carried to
        // give "02:00" instead of "01:60".
        if (minutes == 60) {
            hours += 1;
            minutes = 0;
        }
        String minutesString = "%2$02d";
        String hoursString = "%1$02d";


        return String.format(hoursString + ":" + minutesString, hours, minutes);
    }

    /**
     * The inverse of floatTimeValue. "02:30" gives 2 + 30/60 = 2.5. Text without a colon or with
     * non-numeric parts throws.
     */
    public static double stringTimeToFloatValue(String time) {
        String[] timeSplit = time.split(":");
        int hours = Integer.valueOf(timeSplit[0]);
        int minutes = Integer.valueOf(timeSplit[1]);
        return (double)hours + (double)minutes / 60d;
    }

    /**
     * Drops a trailing ".0", so 3.0f gives "3" while 3.5f stays "3.5".
     */
    public static String floatToString(float value) {
        String result = String.valueOf(value);
        if (result.endsWith(".0")) result = result.substring(0, result.length() - 2);
        return result;
    }

    public static String floatToString(double value) {
        String result = String.valueOf(value);
        if (result.endsWith(".0")) result = result.substring(0, result.length() - 2);
        return result;
    }

    /**
     * Reads the fraction as minutes written in decimal digits. For 1.30, (0.30 * 100) rounds to 30
     * (float error makes it 29.99..), giving 1 + 30/60 = 1.5 hours.
     */
    public static double timeToFloatValue(float floatValue) {
        int minutes = Math.round(((floatValue % 1) * 100));
        return (double)((long)floatValue) + (double)minutes / 60;
    }

    public static String md5(String string) {
        return md5(string.getBytes());
    }

    /**
     * Returns lower-case hex, two characters per digest byte. If the MD5 algorithm is missing, it
     * returns "".
     */
    public static String md5(byte[] sourceBytes) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        digest.update(sourceBytes);
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads single
            // digits, so byte 0x0A becomes "0a" rather than "a".
            String h = Integer.toHexString(0xFF & aMessageDigest);
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Builds the initial filter list from the action context's "search_default_" keys, then lets
     * any filter the search view marks as default override that list.
     */
    public static List<SearchViewBuilder.Filter> getDefaultFilters(BaseAction action, SearchViewBuilder searchViewBuilder) {
        List<SearchViewBuilder.Filter> defaultFilters = new ArrayList<>();
        Object object = ValueHelper.getDomain(ActionUtil.getContext(action), new ErpRecord(), new ErpRecord());
        if (object instanceof Map) {
            Map map = (Map<String, Object>) object;
            for (String contextKey: (Set<String>) map.keySet()) {
                // For "search_default_draft" the filter name is "draft". A truthy value selects
                // the named filter, and a matching filter field also gets a filter built from the
                // raw value, so one key can add two entries.
                if (contextKey.startsWith(SEARCH_DOMAIN_FIELD)) {
                    String filterName = contextKey.replaceAll(SEARCH_DOMAIN_FIELD, "");
                    Object data = map.get(contextKey);
                    if (ValueHelper.dataToBoolean(data)) {
                        defaultFilters.add(searchViewBuilder.getFilterByName(filterName));
                    }
                    SearchViewBuilder.FilterField filterField = searchViewBuilder.getFilterFieldByName(filterName);
                    if (filterField != null) {
                        defaultFilters.add(filterField.createFilter(data));
                    }
                }
            }
        }

        // Each default-marked filter clears the list before being added, so the result holds only
        // the last default filter found across groups and blocks.
        for (SearchViewBuilder.FilterGroup filterGroup: searchViewBuilder.getSearchView().getFilterGroups()) {
            for (SearchViewBuilder.FilterBlock block: filterGroup.getBlocks()) {
                for (SearchViewBuilder.Filter filter : block.getFilters()) {
                    if (filter.isDefault()) {
                        defaultFilters.clear();
                        defaultFilters.add(filter);
                    }
                }
            }
        }

        return defaultFilters;
    }

    /**
     * Adds a condition for each "default_" context key whose field exists in fields, joining them
     * to the given domain with OEDomain.join. The domain is returned unchanged when the context
     * does not parse to a Map.
     */
    public static Object[] processDefaultFilters(Object[] domain, BaseAction action, HashMap<String, ErpField> fields) {
        Object object = ValueHelper.getDomain(ActionUtil.getContext(action), new ErpRecord(), new ErpRecord());
        if (object instanceof Map) {
            Map map = (Map<String, Object>) object;
            Map<String, Object[]> defaultDomain = new HashMap<>();

            // Results are keyed by field name, so each field gets one condition. HashMap order
            // makes the order of the added conditions unspecified.
            replaceFieldValues(DEFAULT_DOMAIN_FIELD, map, fields, defaultDomain);

            Object[] values = defaultDomain.values().toArray();
            if (!isEmpty(domain)) {
                domain = OEDomain.join(domain, values);
            } else {
                domain = values;
            }
        }
        return domain;
    }

    /**
     * The condition depends on the field type: numeric and boolean fields use equality, MANY_2_ONE
     * uses "in" for a list of ids and equality otherwise, and every other type uses iLike. Keys
     * for unknown fields are skipped.
     */
    private static void replaceFieldValues(String fieldPrefix, Map<String, Object> map, HashMap<String, ErpField> fields, Map<String, Object[]> defaultDomain) {
        for (String contextKey: map.keySet()) {
            if (contextKey.startsWith(fieldPrefix)) {
                String fieldName = contextKey.replaceAll(fieldPrefix, "");
                Object value = map.get(contextKey);
                ErpField erpField = fields.get(fieldName);

                if (erpField != null) {
                    Object[] filterCondition;
                    switch (erpField.getFieldType()) {
                        case INT:
                        case INTEGER:
                        case FLOAT:
                        case MONETARY:
                        case BOOLEAN:
                            filterCondition = OEDomain.eq(fieldName, value);
                            break;
                        case MANY_2_ONE:
                            if (value instanceof List) {
                                filterCondition = OEDomain.in(fieldName, (List)value);
                            } else  {
                                filterCondition = OEDomain.eq(fieldName, value);
                            }
                            break;
                        default:
                            filterCondition = OEDomain.iLike(fieldName, value);
                            break;
                    }
                    defaultDomain.put(fieldName, filterCondition);
                }
            }
        }
    }

    /**
     * Converts strftime-style directives to SimpleDateFormat letters, so "%d/%m/%Y %H:%M" becomes
     * "dd/MM/yyyy HH:mm". Blank or null input is returned as is.
     */
    public static String convertDateFormatToJava(String dateFormat) {
        if (isEmpty(dateFormat)) {
            return dateFormat;
        }
        // Each doubled "%%x" form is replaced before its single form. Otherwise "%%d" would first
        // become "%dd" and leave a stray percent sign.
        return dateFormat
                .replaceAll("%%a", "EE")
                .replaceAll("%a", "EE")
                .replaceAll("%%A", "EEEE")
                .replaceAll("%A", "EEEE")
                .replaceAll("%%w", "E")
                .replaceAll("%w", "E")
                .replaceAll("%%W", "w")
                .replaceAll("%W", "w")
                .replaceAll("%%m", "MM")
                .replaceAll("%m", "MM")
                .replaceAll("%%b", "MMM")
                .replaceAll("%b", "MMM")
                .replaceAll("%%B", "MMMM")
                .replaceAll("%B", "MMMM")
                .replaceAll("%%l", "hh")
                .replaceAll("%l", "hh")
                .replaceAll("%%I", "hh")
                .replaceAll("%I", "hh")
                .replaceAll("%%H", "HH")
                .replaceAll("%H", "HH")
                .replaceAll("%%j", "D")
                .replaceAll("%j", "D")
                .replaceAll("%%d", "dd")
                .replaceAll("%d", "dd")
                .replaceAll("%%y", "yy")
                .replaceAll("%y", "yy")
                .replaceAll("%%Y", "yyyy")
                .replaceAll("%Y", "yyyy")
                .replaceAll("%%M", "mm")
                .replaceAll("%M", "mm")
                .replaceAll("%%S", "ss")
                .replaceAll("%S", "ss")
                .replaceAll("%%p", "a")
                .replaceAll("%p", "a")
                ;
    }

    /**
     * Accepts a pair, a record, or a two-element list or array of [id, name]. Other shapes and
     * other lengths give null.
     */
    public static ErpIdPair dataToErpIdPair(Object data) {
        if (data instanceof ErpIdPair) {
            return (ErpIdPair)data;
        } else if (data instanceof ErpRecord) {
            ErpRecord record = ((ErpRecord) data);
            // A blank name falls back to the record's display name.
            String name = record.getName();
            if (isEmpty(name)) {
                name = record.getDisplayName();
            }
            return new ErpIdPair(record.getId(), name);
        } else if (data instanceof List) {
            List dataList = (List)data;
            if (dataList.size() == 2) {
                ErpId key = ErpId.erpIdWithData(dataList.get(0));
                String value = dataToString(dataList.get(1));
                return new ErpIdPair(key, value);
            }
        } else if (data instanceof Object[]) {
            Object[] dataList = (Object[])data;
            if (dataList.length == 2) {
                ErpId key = ErpId.erpIdWithData(dataList[0]);
                String value = dataToString(dataList[1]);
                return new ErpIdPair(key, value);
            }
        }
        return null;
    }

    /**
     * For a List, each element is turned into a pair and the non-null keys are kept. For a Map, it
     * must be a Gson LinkedTreeMap whose values are maps holding a Long "id", and any other map
     * type or id type throws ClassCastException. Any other input gives an empty list.
     */
    public static ArrayList<ErpId> getErpIdFromData(Object data){
        if(data instanceof List) {
            ArrayList<ErpId> result =  new ArrayList<>();
            for (Object object : ((List) data)) {
                ErpIdPair pair = ValueHelper.dataToErpIdPair(object);
                if(pair != null && pair.getKey() != null){
                    result.add(pair.getKey());
                }
            }
            return  result;
        }else if(data instanceof Map){
            ArrayList<ErpId> result =  new ArrayList<>();
            for (Object object : (Arrays.asList(((LinkedTreeMap) data).values().toArray()))){
                if(object != null){
                    result.add(new ErpId(((Long)((LinkedTreeMap) object).get("id"))));
                }
            }
            return result;
        }

        return new ArrayList<>();
    }

    /**
     * Same shapes as getErpIdFromData, but names are collected. List items need both key and
     * value, and map items must hold a non-null "name".
     */
    public static ArrayList<String> getStringFromErpIdPairData(Object data){
        if(data instanceof List) {
            ArrayList<String> result =  new ArrayList<>();
            for (Object object : ((List) data)) {
                ErpIdPair pair = ValueHelper.dataToErpIdPair(object);
                if(pair != null && pair.getKey() != null && pair.getValue() != null){
                    result.add(pair.getValue());
                }
            }
            return  result;
        } else if(data instanceof Map){
            ArrayList<String> result =  new ArrayList<>();
            for (Object object : (Arrays.asList(((LinkedTreeMap) data).values().toArray()))){
                if(object != null){
                    result.add(((LinkedTreeMap) object).get("name").toString());
                }
            }
            return result;
        }

        return new ArrayList<>();
    }

    /**
     * Looks through the "allowed_companies" map for the entry whose Long id equals
     * "current_company" and returns its name. If either key is missing or nothing matches, it
     * returns "".
     */
    public static String getCompanyNameForOdoo15(Map<String, Object> data) {
        String result = "";

        if (data.get("allowed_companies") != null && data.get("current_company") != null) {

            Long myCompanyId = (Long) data.get("current_company");

            for (Object object : (Arrays.asList(((LinkedTreeMap) data.get("allowed_companies")).values().toArray()))) {
                if (object != null) {
                    if (((Long) ((LinkedTreeMap) object).get("id")).equals(myCompanyId)) {
                        return ((LinkedTreeMap) object).get("name").toString();
                    }
                }
            }
        }
        return result;
    }

    /**
     * A String argument picks the String overload, so this one serves other CharSequence types
     * such as StringBuilder, with the same blank check.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }

    /**
     * A null pair clears the text and applies emptyVisibility. Otherwise a positive resource id is
     * used as a format string with the pair value as its argument, and the view is shown.
     */
    public static void applyText(TextView textView, ErpIdPair pair, int formattedStrResId, int emptyVisibility) {
        if (pair == null ) {
            textView.setText("");
            textView.setVisibility(emptyVisibility);
        } else {
            String value;
            if (formattedStrResId > 0) {
                value = textView.getContext().getString(formattedStrResId, pair.getValue());
            } else {
                value = pair.getValue();
            }
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result keeps the order of records, with one converted entry per input.
     */
    public static <T extends ErpRecord> List<T> convertRecords(List<ErpRecord> records, ErpRecordConverter<T> converter) {
        List<T> result = new ArrayList<>();
        for (ErpRecord record: records) {
            result.add(converter.convert(record));
        }
        return result;
    }

    /**
     * Rounds half-up to five decimal places, so 0.1234567 becomes 0.12346 before conversion back
     * to float.
     */
    public static float scale(float value) {
        return BigDecimal.valueOf(value).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * A null pair equals only a null id. A non-null pair compares its key with id.
     */
    public static boolean equals(ErpIdPair pair, ErpId id) {
        return pair != null ? pair.getKey().equals(id) : id == null;
    }

    /**
     * Compares two pairs by their keys. A null second pair matches only a null first pair.
     */
    public static boolean equals(ErpIdPair pair, ErpIdPair pair2) {
        return pair2 != null ? equals(pair, pair2.getKey()) : pair == null;
    }

    public static boolean eq(ErpIdPair pair, ErpIdPair pair2) {
        return pair2 != null ? equals(pair, pair2.getKey()) : pair == null;
    }

    public static boolean notNull(Object ... objects) {
        for (Object obj: objects) {
            if (obj == null) {
                return false;
            }
        }
        return true;
    }
    public static boolean neq(ErpId id, ErpId id2) {
        return !eq(id, id2);
    }

    public static boolean eq(ErpIdPair pair, ErpRecord record) { return equals(pair, record); }

    public static boolean eq(ErpRecord record, ErpRecord pair) { return equals(record, pair); }

    public static boolean equals(ErpIdPair pair, ErpRecord record) { return record != null ? equals(pair, record.getId()) : pair == null; }

    /**
     * Two null ids are equal here. eq(String, String) below treats two nulls as unequal.
     */
    public static boolean eq(ErpId id, ErpId id2) {
        return id != null ? id.equals(id2) : id2 == null;
    }

    public static boolean eq(ErpId id, ErpRecord record) {
        return record != null ? id.equals(record.getId()) : id == null;
    }

    /**
     * Records match by id, and two nulls also match.
     */
    public static boolean equals(ErpRecord record1, ErpRecord record2) {
        return record1 != null && record2 != null ? eq(record1.getId(), record2.getId()) : record1 == null && record2 == null;
    }

    public static boolean eq(ErpIdPair pair, ErpId id) { return equals(pair, id); }

    /**
     * A null pair is treated as a null id, so it matches only a null record.
     */
    public static boolean eq(ErpRecord record, ErpIdPair pair) {
        return pair == null ? eq(record, (ErpId)null) : eq(record, pair.getKey());
    }

    public static boolean eq(ErpRecord record, ErpId id) {
        return record == null ? eq((ErpId)null, id) : eq(record.getId(), id);
    }

    /**
     * Both strings must be non-null and equal, so eq(null, null) is false.
     */
    public static boolean eq(String str, String str2) {
        return str != null && str2 != null && str.equals(str2);
    }

    /**
     * Month-first text in the device default zone and locale, unlike the UTC server formats above.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String formatDate(Date date, boolean exceptTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        String time = simpleDateFormat.format(date);
        // With exceptTime the text is cut at the first space, leaving only "MM/dd/yyyy".
        if (exceptTime)
            return time.split(" ")[0];
        else
            return time;
    }

    /**
     * Returns the trimmed text after the last slash, so "a / b" gives "b". Text without a slash is
     * returned unchanged.
     */
    public static String getSlashExcludedFormatString(String format) {
        if (format.contains("/")) {
            int fromIndex = format.lastIndexOf("/");
            return format.substring(fromIndex + 1).trim();
        } else {
            return format;
        }
    }

    public static boolean isNumeric(String str) {
        return NUMERIC_PATTERN.matcher(str).matches();
    }

    /**
     * Null ids are skipped, so the result can be shorter than the input. A null list gives an
     * empty list.
     */
    public static List<Integer> convert(List<ErpId> erpIdList) {
        List<Integer> result = new ArrayList<>();
        if (erpIdList != null) {
            for (ErpId erpId: erpIdList) {
                if (erpId != null) {
                    result.add(erpId.intValue());
                }
            }
        }
        return result;
    }

    /**
     * Converts quantity between unit-of-measure types using each unit's ratio from getFloatRation,
     * where erpUoM supplies the ratio on the destination side. The result is rounded by scale to
     * five decimals.
     */
    public static float convertUoM(UomType destinationUoM, UnitOfMeasure unitOfMeasurePackaging, UnitOfMeasure erpUoM, float quantity) {
        // A zero quantity or a missing unit returns quantity without conversion or rounding.
        if (erpUoM == null || unitOfMeasurePackaging == null ||  quantity == 0) return quantity;

        if((destinationUoM == UomType.REFERENCE && unitOfMeasurePackaging.getUoMType() == UomType.REFERENCE)) {
            // This case does not change the quantity
        } else if(destinationUoM == UomType.BIGGER && unitOfMeasurePackaging.getUoMType() == UomType.REFERENCE) {
            // With erpUoM ratio 12, 24 reference units become 24 / 12 = 2.
            float ration = erpUoM.getFloatRation();
            quantity = quantity / ration;
        } else if (destinationUoM == UomType.REFERENCE && unitOfMeasurePackaging.getUoMType() == UomType.BIGGER) {
            // With a packaging ratio of 12, 2 bigger units become 24 reference units.
            float ration = unitOfMeasurePackaging.getFloatRation();
            quantity = quantity * ration;
        } else if (destinationUoM == UomType.BIGGER && unitOfMeasurePackaging.getUoMType() == UomType.BIGGER) {
            if(erpUoM.getFloatRation() > unitOfMeasurePackaging.getFloatRation()) {
                // With ratios 12 and 6 the factor is 2, so 4 become 2. When the packaging ratio is
                // the larger one, the factor multiplies instead.
                float ration = erpUoM.getFloatRation() / unitOfMeasurePackaging.getFloatRation();
                quantity = quantity / ration;
            } else if(erpUoM.getFloatRation() < unitOfMeasurePackaging.getFloatRation()) {
                float ration = unitOfMeasurePackaging.getFloatRation() / erpUoM.getFloatRation();
                quantity = quantity * ration;
            }
            // Equal rations do not change the quantity
        } else if(destinationUoM == UomType.SMALLER && unitOfMeasurePackaging.getUoMType() == UomType.REFERENCE) {
            float ration = erpUoM.getFloatRation();
            quantity = quantity * ration;
        } else if(destinationUoM == UomType.REFERENCE && unitOfMeasurePackaging.getUoMType() == UomType.SMALLER ) {
            float ration = unitOfMeasurePackaging.getFloatRation();
            quantity = quantity / ration;
        } else if(destinationUoM == UomType.SMALLER && unitOfMeasurePackaging.getUoMType() == UomType.SMALLER) {
            if(erpUoM.getFloatRation() > unitOfMeasurePackaging.getFloatRation()) {
                float ration = erpUoM.getFloatRation() / unitOfMeasurePackaging.getFloatRation();
                quantity = quantity * ration;
            } else if(erpUoM.getFloatRation() < unitOfMeasurePackaging.getFloatRation()) {
                float ration = unitOfMeasurePackaging.getFloatRation() / erpUoM.getFloatRation();
                quantity = quantity / ration;
            }
            // Equal rations do not change the quantity
        } else if(destinationUoM == UomType.BIGGER && unitOfMeasurePackaging.getUoMType() == UomType.SMALLER ) {
            // Both ratios combine: with erpUoM 12 and packaging 10, 120 become 120 / 120 = 1.
            float ration = erpUoM.getFloatRation() * unitOfMeasurePackaging.getFloatRation();
            quantity = quantity / ration;
        } else if(destinationUoM == UomType.SMALLER && unitOfMeasurePackaging.getUoMType() == UomType.BIGGER ) {
            float ration = unitOfMeasurePackaging.getFloatRation() * erpUoM.getFloatRation();
            quantity = quantity * ration;
        } else {
            // Type pairs not covered above, such as a null type, give 0.
            quantity = 0F;
        }
        return ValueHelper.scale(quantity);
    }

    /**
     * Walks every value of the record and, inside nested maps at any depth, replaces each value
     * that reads as a pair with a key by that key. Values directly on the record are left as they
     * are.
     */
    public static void clearRecordValue(ErpRecord erpRecord) {
        getList(erpRecord);
    }
    private static void getList(ErpRecord erpRecord) {
        for (String key: erpRecord.keys()) {
            processingObject(erpRecord.get(key));
        }
    }
    private static void processingObject(Object object) {
        if (object instanceof ArrayList) {
            listTo((ArrayList<Object>)object);
        } else
        if (object instanceof LinkedTreeMap) {
            linkedTreeMapTo((LinkedTreeMap<String,Object>) object);
        }
    }
    private static void listTo(ArrayList<Object> objects) {
        for (Object o:objects) {
            processingObject(o);
        }
    }
    /**
     * Only values of existing keys are replaced, so the key set being iterated does not change.
     * {"product_id": [3, "Bolt"]} becomes {"product_id": <ErpId for 3>}, and other values are
     * searched further.
     */
    private static void linkedTreeMapTo(LinkedTreeMap<String,Object> linkedTreeMap) {
        for (String key:linkedTreeMap.keySet()) {
            if (dataToErpIdPair(linkedTreeMap.get(key)) != null && dataToErpIdPair(linkedTreeMap.get(key)).getKey() != null){
                linkedTreeMap.put(key, (Object) dataToErpIdPair(linkedTreeMap.get(key)).getKey());
            }else {
                processingObject(linkedTreeMap.get(key));
            }
        }
    }
    /**
     * Drops the leading module part only when there are exactly two parts: "stock.picking" gives
     * "picking", while "stock.move.line" is returned unchanged.
     */
    public static String removeModuleName(String model) {
        String[] split = model.split("\\.");
        if (split.length == 2) {
            return split[1];
        }
        return model;
    }

    /**
     * A null value hides the view. Otherwise the view is shown with the pair's display value.
     */
    public static void setValue(TextView textView, ErpIdPair value) {
        if (value == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value.getValue());
        }
    }


    /**
     * Returns the text after the last occurrence of key, or the whole text if key is absent.
     */
    public static String substringAfterLast(String text, char key) {
        int pos = text.lastIndexOf(key);
        if (pos != -1) {
            return text.substring(pos + 1);
        }
        return text;
    }
    /**
     * The text after the first occurrence of key, or the whole input when key is absent.
     */
    public static String substringAfter(String input, String key) {
        int pos = input.indexOf(key);
        if (pos != -1) {
            return input.substring(pos + key.length());
        }
        return input;
    }

    public static String substringBefore(String input, String key) {
        int pos = input.indexOf(key);
        if (pos != -1) {
            return input.substring(0, pos);
        }
        return input;
    }

    /**
     * For input "a[b]c", with afterKey "[" and beforeKey "]", the result is "b". A missing key
     * leaves that side unchanged.
     */
    public static String substringBetween(String input, String afterKey, String beforeKey) {
        return substringBefore(substringAfter(input, afterKey), beforeKey);
    }

    /**
     * Whole numbers print with no decimals in the default locale (3.0f gives "3"). Other values
     * use Float.toString with zeros after the last non-zero digit removed.
     */
    public static String getStringBeautyFormat(float value) {
         String stringQtd;
         if (value % 1 != 0){
             stringQtd = Float.toString(value).replaceFirst("(\\d+?.\\d*?[1-9])0*$", "$1");
         }else {
            stringQtd = String.format(Locale.getDefault(), "%.0f", value);
         }
         return stringQtd;
    }

    /**
     * Up to four decimals, rounded toward positive infinity. 2.03125f, which float holds exactly,
     * gives "2.0313", and 1.5f gives "1.5".
     */
    public static String getRoundedString(float value){
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        double roundedValue = (double)value;
        try{
            return  decimalFormat.format(roundedValue);
        }catch (ArithmeticException ex){
            return getStringBeautyFormat(value);
        }
    }

    /**
     * Collects one line per non-null value and joins the lines with newlines. format() returns the
     * text without the last newline.
     */
    public static class RecordBuilder {
        private StringBuilder builder = new StringBuilder();
        private Context context;

        public RecordBuilder(Context context) {
            this.context = context;
        }

        public RecordBuilder setAny(ErpIdPair data) {
            if (data != null) {
                builder.append(data.getValue()).append("\n");
            }
            return this;
        }

        public RecordBuilder setProduct(ErpIdPair data) {
            return append(R.string.format_product, data);
        }
        public RecordBuilder setLocation(ErpIdPair data) {
            return append(R.string.format_location, data);
        }
        public RecordBuilder setLot(ErpIdPair data) {
            return append(R.string.format_lot, data);
        }
        public RecordBuilder setLotSerial(ErpIdPair data) {
            return append(R.string.format_lot_serial, data);
        }
        public RecordBuilder setOwner(ErpIdPair data) {
            return append(R.string.owner_format, data);
        }
        public RecordBuilder setPackage(ErpIdPair data) {
            return append(R.string.package_format, data);
        }
        public RecordBuilder setSerial(ErpIdPair data) {
            return append(R.string.format_serial, data);
        }

        public RecordBuilder append(String value) {
            if (value != null) {
                builder.append(value).append("\n");
            }
            return this;
        }

        /**
         * If any argument is null, no line is added at all, so a partial format string is never
         * written.
         */
        public RecordBuilder append(int id, Object ... args) {
            for (Object arg: args) {
                if (null == arg) {
                    return this;
                }
            }
            builder.append(context.getString(id, args)).append("\n");
            return this;
        }

        /**
         * Passes only the display value as the single format argument. A null pair, or a null
         * value inside it, adds nothing.
         */
        public RecordBuilder append(int id, ErpIdPair data) {
            if (data != null) {
                append(id, data.getValue());
            }
            return this;
        }

        /**
         * Drops the trailing newline. Any text of two characters or fewer, including a single
         * one-character line, returns "".
         */
        public String format() {
            if (builder.length() > 2) {
                return builder.substring(0, builder.length() - 1);
            }
            return "";
        }
    }

    /**
     * A per-record mapping used by convertRecords to turn plain records into typed subclasses.
     */
    public interface ErpRecordConverter<T extends ErpRecord> {
        T convert(ErpRecord record);
    }
}
