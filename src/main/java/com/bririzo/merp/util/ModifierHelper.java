/*
 * Decides per record whether a field modifier such as invisible or readonly applies.
 * checkBooleanModifier takes the modifier's value and passes a domain list to matches, which
 * evaluates its operators on a stack and each leaf through matchesLeaf. A leaf reads the record's
 * field, and same, contains or compare then test it against the operand, numerically whenever both
 * sides are numbers.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Reads the modifiers of a view field (the server's "modifiers" attribute, such as
 * {"invisible": [["state", "=", "done"]], "readonly": true}) for one record.
 */
public class ModifierHelper {

    /**
     * A modifier is on when its value is true, or a domain that the record matches. A missing
     * modifier is off.
     */
    public static boolean checkBooleanModifier(String modifier, Map<String, Object> modifiers, ErpRecord record) {
        if (modifiers == null || !modifiers.containsKey(modifier)) {
            return false;
        }
        Object value = modifiers.get(modifier);
        // A list is a domain to evaluate; any other value, such as true or a number, is converted
        // by ValueHelper.
        if (value instanceof List) {
            return matches((List<?>) value, record);
        }
        return ValueHelper.dataToBoolean(value);
    }

    /**
     * Evaluates a domain in prefix notation ("&", "|", "!" before their operands); terms left
     * over at the end are joined by AND, as on the server.
     */
    private static boolean matches(List<?> domain, ErpRecord record) {
        Deque<Boolean> stack = new ArrayDeque<>();
        // Scanning from the end means each operator finds its operands already on the stack: ["|",
        // A, B] pushes B, then A, and then "|" pops A and B and pushes A || B.
        for (int i = domain.size() - 1; i >= 0; i--) {
            Object term = domain.get(i);
            if ("!".equals(term)) {
                stack.push(!stack.pop());
            } else if ("&".equals(term)) {
                boolean first = stack.pop();
                boolean second = stack.pop();
                stack.push(first && second);
            } else if ("|".equals(term)) {
                boolean first = stack.pop();
                boolean second = stack.pop();
                stack.push(first || second);
            } else if (term instanceof List) {
                stack.push(matchesLeaf((List<?>) term, record));
            } else {
                // A bare true or false leaf
                stack.push(ValueHelper.dataToBoolean(term));
            }
        }
        // Starts at true, so an empty domain matches; [A, B] leaves two results and gives A && B.
        boolean result = true;
        for (Boolean value : stack) {
            result &= value;
        }
        return result;
    }

    private static boolean matchesLeaf(List<?> leaf, ErpRecord record) {
        // A null record leaves the value null, which then counts as false.
        Object value = record != null ? record.get(String.valueOf(leaf.get(0))) : null;
        // A many2one [id, name] is compared by its id, and an empty value by false.
        if (value instanceof List && ((List<?>) value).size() == 2 && !(((List<?>) value).get(0) instanceof List)) {
            value = ((List<?>) value).get(0);
        }
        if (value == null) {
            value = false;
        }
        Object operand = leaf.get(2);
        // An operator not listed here, such as "like", makes the leaf fail.
        switch (String.valueOf(leaf.get(1))) {
            case "=":
            case "==":
                return same(value, operand);
            case "!=":
            case "<>":
                return !same(value, operand);
            case "in":
                return contains(operand, value);
            case "not in":
                return !contains(operand, value);
            case ">":
                return compare(value, operand) > 0;
            case ">=":
                return compare(value, operand) >= 0;
            case "<":
                return compare(value, operand) < 0;
            case "<=":
                return compare(value, operand) <= 0;
            default:
                return false;
        }
    }

    private static boolean same(Object value, Object operand) {
        if (value instanceof Number && operand instanceof Number) {
            // Compares as doubles, so an Integer 7 equals a Long 7.
            return ((Number) value).doubleValue() == ((Number) operand).doubleValue();
        }
        // value is never null here, having been replaced by false; false equals only a false
        // operand.
        return value.equals(operand);
    }

    private static boolean contains(Object operand, Object value) {
        if (operand instanceof Collection) {
            for (Object item : (Collection<?>) operand) {
                // Null items in the list are skipped, and an operand that is not a collection
                // matches nothing.
                if (item != null && same(value, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int compare(Object value, Object operand) {
        if (value instanceof Number && operand instanceof Number) {
            return Double.compare(((Number) value).doubleValue(), ((Number) operand).doubleValue());
        }
        // Other types compare by their String.valueOf text, so a missing value is compared as
        // "false".
        return String.valueOf(value).compareTo(String.valueOf(operand));
    }
}
