/*
 * Models a translation payload read by Gson. It holds language formatting parameters under
 * lang_parameters and a map from module name to that module's messages. Each message pairs an id
 * with its translated string. Fields without a SerializedName annotation, such as modules,
 * direction, grouping, id, messages and string, take the JSON key of the same name.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Translation implements Serializable {

    @SerializedName(value = "lang_parameters")
    private LanguageParameters languageParameters;
    /**
     * Keyed by the JSON object's member names; null when the payload has no modules entry.
     */
    private HashMap<String, ModuleTranslation> modules;

    public LanguageParameters getLanguageParameters() {
        return languageParameters;
    }

    public void setLanguageParameters(LanguageParameters languageParameters) {
        this.languageParameters = languageParameters;
    }

    public HashMap<String, ModuleTranslation> getModules() {
        return modules;
    }

    public void setModules(HashMap<String, ModuleTranslation> modules) {
        this.modules = modules;
    }

    /**
     * Plain holder for the language's date, time and number formatting strings, all left as text
     * exactly as received.
     */
    public static class LanguageParameters implements Serializable{
        @SerializedName(value = "date_format")
        private String dateFormat;
        private String direction;
        @SerializedName(value = "thousands_sep")
        private String thousandsSeparator;
        @SerializedName(value = "time_format")
        private String timeFormat;
        @SerializedName(value = "decimal_point")
        private String decimalPoint;
        private String grouping;
        /**
         * Being a primitive, it stays 0 when the JSON has no id.
         */
        private int id;

        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getThousandsSeparator() {
            return thousandsSeparator;
        }

        public void setThousandsSeparator(String thousandsSeparator) {
            this.thousandsSeparator = thousandsSeparator;
        }

        public String getTimeFormat() {
            return timeFormat;
        }

        public void setTimeFormat(String timeFormat) {
            this.timeFormat = timeFormat;
        }

        public String getDecimalPoint() {
            return decimalPoint;
        }

        public void setDecimalPoint(String decimalPoint) {
            this.decimalPoint = decimalPoint;
        }

        public String getGrouping() {
            return grouping;
        }

        public void setGrouping(String grouping) {
            this.grouping = grouping;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One module's entry, which only wraps its message list; the list is null if the key is
     * absent.
     */
    public static class ModuleTranslation implements Serializable{

        private ArrayList<TranslationMessage> messages;

        public ArrayList<TranslationMessage> getMessages() {
            return messages;
        }

        public void setMessages(ArrayList<TranslationMessage> messages) {
            this.messages = messages;
        }
    }

    /**
     * One message pairing an id string with its translated text.
     */
    public static class TranslationMessage implements Serializable{

        private String id;
        private String string;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }
    }

}
