/*
 * Turns a Python-style expression into JSON-like text by scanning it token by token with
 * PSEUDO_PATTERN and rewriting each token in decodeStringLiteral. Numbers are normalized, quoted
 * strings get double quotes, context.get(...) calls are resolved against the user context of the
 * ErpService session, and date formulas are evaluated to formatted dates. Date arithmetic works on
 * epoch milliseconds: today becomes the current millis, and each timedelta or relativedelta call
 * becomes a millisecond offset from extractOffsetFromParams. exp4j then evaluates the resulting
 * sum. Any other token is mapped through REPLACE_TO or copied as it is.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.remote.ErpService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * This is implementation of a Python Tokenizer.
 */
public class PYProcessor {
    /**
     * Replacement patterns to convert Python to JS.
     */
    private static final HashMap<String, String> REPLACE_TO;
    static {
        // Lookups use whole trimmed tokens, not substrings, so ( becomes [ and True becomes true
        // only when the token is exactly that text; a name like Truth passes through unchanged.
        REPLACE_TO = new HashMap<String, String>() {
            {
                put("'", "\"");
                put("(", "[");
                put(")", "]");
                put("\n", "");
                put("\r", "");
                put("\t", "");
                put("True", "true");
                put("False", "false");
                put("None", "null");
            }
        };
    }

    /**
     * Groups identifier for Regex pattern.
     *
     * @param choices array of choices
     * @return identifier group
     */
    private static String group(String... choices) {
        // Joins the choices into one capturing alternation, e.g. group("a", "b") gives "(a|b)";
        // every call adds a capturing group, which shifts the group numbers the matchers below
        // rely on.
        String result = "";
        for (String choice : choices) {
            if (result.length() == 0) {
                result = "(" + choice;
            } else {
                result = result + "|" + choice;
            }
        }

        return result + ")";
    }

    /**
     * Only spaces are matched here; tabs and newlines never belong to a token, so the scanner
     * skips them.
     */
    public static final String WHITE_SPACE    = "[ ]*";

    /**
     * Python identifiers (or names).
     */
    public static final String NAME             = "[a-zA-Z_]\\w*";

    /**
     * An optional L or l suffix is accepted, as in 10L.
     */
    public static final String INT_NUMBER       = "\\d+(L|l)?";
    public static final String DEC_NUMBER       = "\\d+(L|l)?";

    /**
     * Contains floating point values.
     *
     * <p>This contains values with decimal point.</p>
     */
    public static final String POINT_FLOAT      = group("\\d+\\.\\d*", "\\.\\d+");

    public static final String FLOAT_NUMBER     = POINT_FLOAT;

    /**
     * Python number literal tokens.
     *
     */
    public static final String NUMBER           = group(FLOAT_NUMBER, INT_NUMBER);

    /**
     * Matches the special operators.
     */
    public static final String SPECIAL          = "[:;.,`@]";

    /**
     * Python operators that we are interested in.
     */
    public static final String OPERATOR         = group("\\*\\*=?", ">>=?", "<<=?", "<>", "!=", "//=?", "[+\\-*/%&|^=<>]=?", "~");

    /**
     * Python literal delimiters and brackets.
     */
    public static final String BRACKET          = "[\\[\\]\\(\\)\\{\\}]";

    /**
     * All the special chars a Python expression can contains.
     */
    public static final String FUNNY            = group(OPERATOR, BRACKET, SPECIAL);

    /**
     * Strings
     */
    public static final String CONT_STR          = group("([uU])?'([^']*)'", "([uU])?\"([^\"]*)\"");

    /**
     * Matches <code>context.get('name')</code> with an optional default value.
     */
    public static final String CONTEXT_TOKEN = "(context\\.get\\('(.*?)'(?:(,[ ]*(.*?))?)\\))";

    /**
     * Date formula preceded by a quote and a comma, e.g. <code>',(context_today()).strftime('%Y-%m-%d')</code>.
     */
    public static final String DATE_FORMULA_TOKEN = "((?<=',)([ ]*(\\((.*?)\\)|time|context_today\\(\\))\\.strftime\\('([^\\)]*)'\\)))";

    interface DatePatterns {
        /**
         * Find a parenthesized expression, 'time' or 'context_today()' followed by strftime('format').
         */
        String DATE_FORMULA_SINGLE_TOKEN = "((\\((.*?)\\)|(time)|(context_today\\(\\)))\\.strftime\\('([^\\)]*)'\\))";

        /**
         * Find 'datetime.timedelta' with its parameters.
         */
        String TIME_DELTA_TOKEN = "(datetime\\.timedelta\\(([^\\)]*)\\))";

        /**
         * Find 'relativedelta' with its parameters.
         */
        String RELATIVE_DELTA_TOKEN = "(relativedelta\\(([^\\)]*)\\))";

        /**
         * Find 'relativedelta' parameters that we use. Others will be ignored.
         */
        String RELATIVE_PARAM_TOKEN = "(([a-zA-Z]*)=((?:-)?\\d+))";

        /**
         * Group numbers used below: 2 is the whole base (the parenthesized text, time or
         * context_today()), 3 the text inside the parentheses, and 6 the strftime format.
         */
        Pattern DATE_FORMULA_PATTERN = Pattern.compile(DATE_FORMULA_SINGLE_TOKEN);
        Pattern TIME_DELTA_PATTERN = Pattern.compile(TIME_DELTA_TOKEN);
        Pattern RELATIVE_DELTA_PATTERN = Pattern.compile(RELATIVE_DELTA_TOKEN);
        /**
         * Captures a letters-only key in group 2 and a signed integer in group 3; for days=1.5
         * only days=1 is captured.
         */
        Pattern TIME_PARAM_PATTERN = Pattern.compile(RELATIVE_PARAM_TOKEN);
    }

    /**
     * Date formulas or any of the allowed tokens, with leading spaces.
     */
    public static final String PSEUDO_TOKEN = DATE_FORMULA_TOKEN + "|" + WHITE_SPACE +
            group(CONTEXT_TOKEN, NUMBER, FUNNY, CONT_STR, NAME);

    /**
     * At each position the date formula is tried first, and it can match only right after a quote
     * and a comma. context.get comes before NAME so the call stays one token instead of context, .
     * and get. Floats come before integers so 1.5 is one token rather than 1 followed by .5.
     */
    public static final Pattern PSEUDO_PATTERN = Pattern.compile(PSEUDO_TOKEN);

    /**
     * These three are anchored, so they test the whole trimmed token; CONTEXT_PATTERN is not
     * anchored, and in it group 2 is the key and group 4 the default text.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("^" + INT_NUMBER + "$");

    public static final Pattern FLOAT_NUMBER_PATTERN = Pattern.compile("^" + FLOAT_NUMBER + "$");

    public static final Pattern STRING_PATTERN = Pattern.compile("^" + CONT_STR + "$");

    public static final Pattern CONTEXT_PATTERN = Pattern.compile(CONTEXT_TOKEN);

    /**
     * Converts python expression to JSON by replacing Python literals/operators by JavaScript ones.
     *
     * @param input input expression
     * @return an JSON analogue of Python expression
     */
    public static String decodeStringLiteral(String input) {
        // Read once per call; a null map is treated by the context branch as having no entries.
        Map<String, Object> context = ErpService.getInstance().getSession().getUserContext();
        StringBuilder builder = new StringBuilder("");

        // find() skips characters that no alternative matches, and leading spaces are trimmed, so
        // whitespace between tokens is dropped: ('a', True) gives ["a",true].
        Matcher matcher = PSEUDO_PATTERN.matcher(input);
        while (matcher.find()) {
            String token = matcher.group();
            if (token == null) {
                continue;
            }

            token = token.trim();

            Matcher floatNumbers = FLOAT_NUMBER_PATTERN.matcher(token);
            // Appended through Double.toString, so a parsed value of two prints as 2.0.
            if (floatNumbers.find()) {
                double value = ValueHelper.dataToFloat(floatNumbers.group());
                builder.append(value);
                continue;
            }

            Matcher numbers = NUMBER_PATTERN.matcher(token);
            if (numbers.find()) {
                long value = ValueHelper.dataToLong(numbers.group());
                builder.append(value);
                continue;
            }

            Matcher strings = STRING_PATTERN.matcher(token);
            if (strings.find()) {
                // Groups 2 and 4 hold the u/U prefix, 3 the single-quoted text and 5 the
                // double-quoted text; the prefix is dropped, so u'abc' becomes "abc".
                String prefix = strings.group(2);
                String value = strings.group(3);
                if (value == null) {
                    value = strings.group(5);
                }

                builder.append("\"" + value + "\"");
                continue;
            }

            // Emits the context entry when it exists and is non-null. Otherwise it emits the
            // default text verbatim, or false when there is none; for example, context.get('lang')
            // with no entry gives false. Text values are written in double quotes, and a True,
            // False or None default as its JSON literal.
            Matcher context_widgets = CONTEXT_PATTERN.matcher(token);
            if (context_widgets.find()) {
                int count = context_widgets.groupCount();
                String name = context_widgets.group(2);
                String param = context_widgets.group(4);
                Object value = param;
                Object ctx_value = null;
                if (context != null && context.containsKey(name)) {
                    ctx_value = context.get(name);
                }
                if (ctx_value != null || ValueHelper.isEmpty(param)) {
                    value = (ctx_value != null) ? ctx_value : false;
                }
                if (ctx_value instanceof String) {
                    value = "\"" + ctx_value + "\"";
                } else if (value instanceof String) {
                    value = REPLACE_TO.containsKey(value) ? REPLACE_TO.get(value) : ((String) value).replace('\'', '"');
                }

                // A non-string context value is written with its toString, e.g. a Boolean true as
                // true or an Integer 3 as 3.
                builder.append(value);
                continue;
            }

            Matcher dates = DatePatterns.DATE_FORMULA_PATTERN.matcher(token);
            if (dates.find()) {
                String pyFormula = dates.group(3);
                // For the bare time or context_today() forms group 3 is null, so group 2 supplies
                // that word and the formula is simply today.
                if (pyFormula == null) {
                    pyFormula = dates.group(2);
                }
                String date;
                if (pyFormula == null) {
                    date = ValueHelper.ERP_SHORT_DATE_FORMAT.format(new Date());
                    AnalyticsUtil.shared().logEvent("API_ERROR", "PYProcessor formula error", input);
                } else {
                    String format = ValueHelper.convertDateFormatToJava(dates.group(6));
                    // Every form of today becomes the current epoch milliseconds; the word
                    // boundaries keep the time inside datetime and timedelta intact.
                    String formula = pyFormula.replaceAll("(context_today\\(\\)|\\btime\\b|datetime\\.date\\.today\\(\\))", "" + new Date().getTime());
                    Map<String, String> replaces = new HashMap<>();

                    // Each delta call becomes its millisecond offset, so
                    // context_today()-datetime.timedelta(days=1) turns into N-86400000, with N as
                    // now in milliseconds. exp4j then evaluates that to yesterday. Matches are
                    // collected first, so identical calls share one replacement.
                    Matcher timeDelta = DatePatterns.TIME_DELTA_PATTERN.matcher(formula);
                    while (timeDelta.find()) {
                        replaces.put(timeDelta.group(0), Long.toString(extractOffsetFromParams(timeDelta.group(2))));
                    }

                    Matcher relativeDelta = DatePatterns.RELATIVE_DELTA_PATTERN.matcher(formula);
                    while (relativeDelta.find()) {
                        replaces.put(relativeDelta.group(0), Long.toString(extractOffsetFromParams(relativeDelta.group(2))));
                    }

                    for (Map.Entry<String, String> entry: replaces.entrySet()) {
                        formula = formula.replaceAll(Pattern.quote(entry.getKey()), entry.getValue());
                    }

                    // If exp4j cannot parse or evaluate the formula, the failure is logged and the
                    // current time is used; the double result is truncated to whole milliseconds.
                    long millis = new Date().getTime();
                    try {
                        Expression pyParser = new ExpressionBuilder(formula).build();
                        millis = (long)pyParser.evaluate();
                    } catch (Throwable e) {
                        AnalyticsUtil.shared().logEvent("API_ERROR", "PYProcessor formula error", input);
                    }
                    Date time = new Date(millis);
                    // Uses the default locale and time zone, and the result is appended without
                    // surrounding quotes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    date = dateFormat.format(time);
                }

                builder.append(date);
                continue;
            }

            String replace = REPLACE_TO.get(token);
            if (replace != null) {
                builder.append(replace);
                continue;
            }

            builder.append(token);
        }
        return builder.toString();
    }

    /**
     * Returns the millisecond shift between now and the moment described by timedelta or
     * relativedelta keyword arguments, or 0 when params is empty or has no key=integer pair. A
     * duplicate key keeps its last value. A number too large for a long makes parseLong throw, and
     * since this call runs outside the try block, the exception leaves decodeStringLiteral.
     */
    private static long extractOffsetFromParams(String params) {
        if (ValueHelper.isEmpty(params)) {
            return 0;
        }
        Matcher matcher = DatePatterns.TIME_PARAM_PATTERN.matcher(params);
        if (matcher.find()) {
            Map<String, Long> parameters = new HashMap<>();
            do{
                parameters.put(matcher.group(2), Long.parseLong(matcher.group(3)));
            } while (matcher.find());

            if (!parameters.isEmpty()) {
                // year and month are absolute values that default below to the current ones; years
                // and months are added on top of them.
                long years = parameters.containsKey("year") ? parameters.get("year") : 0L;
                long year = parameters.containsKey("years") ? parameters.get("years") : 0L;
                long monthsFirst = parameters.containsKey("months") ? parameters.get("months") : 0L;
                long months = parameters.containsKey("month") ? parameters.get("month") : 0L;
                long days = parameters.containsKey("days") ? parameters.get("days") : 0L;
                long weeks = parameters.containsKey("weeks") ? parameters.get("weeks") : 0L;
                long weekdays = parameters.containsKey("weekday") ? parameters.get("weekday") : -1L;
                long seconds = parameters.containsKey("seconds") ? parameters.get("seconds") : 0L;
                long microseconds = parameters.containsKey("microseconds") ? parameters.get("microseconds") : 0L;
                if (parameters.containsKey("milliseconds")) {
                    seconds = parameters.get("milliseconds");
                }
                long minutes = parameters.containsKey("minutes") ? parameters.get("minutes") : 0L;
                long hours = parameters.containsKey("hours") ? parameters.get("hours") : 0L;

                Calendar calendar = Calendar.getInstance();
                if (years < 1) {
                    years = calendar.get(Calendar.YEAR);
                }
                if (year != 0L) {
                    years += year;
                }
                if (months < 1) {
                    months = calendar.get(Calendar.MONTH) + 1;
                }
                if (weekdays < 0) {
                    weekdays = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                }
                // Relative months are wrapped into 1..12 with a carry into the year; months=-2 in
                // January gives 1-2=-1, which becomes 11 of the previous year.
                if (monthsFirst != 0L) {
                    months += monthsFirst;
                    while (months < 1) {
                        months += 12;
                        years -= 1;
                    }
                    while (months > 12) {
                        months -= 12;
                        years += 1;
                    }
                }
                calendar.set(Calendar.YEAR, (int) years);
                calendar.set(Calendar.MONTH, (int) months - 1);
                if (parameters.containsKey("weekday")) {
                    // Reading the time makes Calendar recompute its fields after the year and
                    // month change, before the day of week is set; Calendar numbers its days from
                    // SUNDAY as 1, hence the plus one.
                    calendar.getTimeInMillis();
                    calendar.set(Calendar.DAY_OF_WEEK, (int) weekdays + 1);
                }

                // The calendar shift is measured against a fresh now, then fixed durations are
                // added in milliseconds; days=1 alone gives about 0 + 86400000.
                return calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()
                        + (microseconds + (seconds + minutes * 60L + hours * 3600L + (days + weeks * 7L) * 24L * 3600L) * 1000L);
            }
        }

        return 0L;
    }
}
