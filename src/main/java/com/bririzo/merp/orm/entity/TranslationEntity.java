/*
 * Holds a user's locale formatting settings: the date and time formats as received, their
 * Java-pattern conversions, and the decimal point value. The constructor fills them from a
 * Translation's language parameters. Each original-format setter also sets the converted one, so
 * both stay in step when set through those setters.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.util.ValueHelper;

/**
 * Entity object to wrap User translation settings object received from ERP server
 */
@DatabaseTable(tableName = "translation")
public class TranslationEntity extends BaseEntity{

    public static final String FIELD_USER = "user";
    public static final String FIELD_LOCALE = "locale";
    public static final String FIELD_DATE_FORMAT = "date_format";
    public static final String FIELD_TIME_FORMAT = "time_format";
    public static final String FIELD_DATE_FORMAT_ORIGINAL = "date_format_orig";
    public static final String FIELD_TIME_FORMAT_ORIGINAL = "time_format_orig";
    public static final String FIELD_DECIMAL_FORMAT = "decimal_format";

    /**
     * Required foreign key to the account, and the column the user-and-locale lookups match on.
     * The Translation constructor does not set it, so setUser must be called before the row is
     * inserted.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = FIELD_USER)
    private UserAccountEntity mUser;

    @DatabaseField(columnName = FIELD_LOCALE)
    private String mLocale;

    /**
     * mDateFormat and mTimeFormat hold converted patterns, while the *_orig columns keep the
     * values exactly as received.
     */
    @DatabaseField(columnName = FIELD_DATE_FORMAT)
    private String mDateFormat;
    @DatabaseField(columnName = FIELD_TIME_FORMAT)
    private String mTimeFormat;
    @DatabaseField(columnName = FIELD_DATE_FORMAT_ORIGINAL)
    private String mDateFormatOriginal;
    @DatabaseField(columnName = FIELD_TIME_FORMAT_ORIGINAL)
    private String mTimeFormatOriginal;
    @DatabaseField(columnName = FIELD_DECIMAL_FORMAT)
    private String mFieldDecimalFormat;

    public TranslationEntity() {
    }

    public TranslationEntity(String locale, Translation translations) {
        mLocale = locale;

        // A null translations argument throws here. When the language parameters are absent, every
        // format field stays null and only the locale is set.
        Translation.LanguageParameters languageParameters = translations.getLanguageParameters();

        if (languageParameters != null) {
            setDateFormatOriginal(languageParameters.getDateFormat());
            setTimeFormatOriginal(languageParameters.getTimeFormat());
            setFieldDecimalFormat(languageParameters.getDecimalPoint());
        }
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public UserAccountEntity getUser() {
        return mUser;
    }

    public void setUser(UserAccountEntity user) {
        this.mUser = user;
    }

    public String getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.mDateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.mTimeFormat = timeFormat;
    }

    public String getDateFormatOriginal() {
        return mDateFormatOriginal;
    }

    public void setDateFormatOriginal(String dateFormatOriginal) {
        this.mDateFormatOriginal = dateFormatOriginal;
        // Setting the original always recomputes the Java pattern, so only a later setDateFormat
        // call can make the two differ.
        setDateFormat(ValueHelper.convertDateFormatToJava(dateFormatOriginal));
    }

    public String getTimeFormatOriginal() {
        return mTimeFormatOriginal;
    }

    public void setTimeFormatOriginal(String timeFormatOriginal) {
        this.mTimeFormatOriginal = timeFormatOriginal;
        // Uses the same conversion as the date format.
        setTimeFormat(ValueHelper.convertDateFormatToJava(timeFormatOriginal));
    }

    public String getFieldDecimalFormat() {
        return mFieldDecimalFormat;
    }

    public void setFieldDecimalFormat(String fieldDecimalFormat) {
        // Stored as given; no conversion is applied to the decimal point value.
        this.mFieldDecimalFormat = fieldDecimalFormat;
    }
}
