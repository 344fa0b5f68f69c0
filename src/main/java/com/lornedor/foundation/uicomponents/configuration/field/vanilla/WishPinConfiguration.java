/*
 * Checks the wish PIN field with three Evaluation instances, each returning its R.string id when
 * its predicate holds and null otherwise. The first needs at least three distinct characters. The
 * second rejects runs of three consecutive ascending or descending digits. The third needs the
 * length from getPinLength and a value that differs, ignoring case, from prefix plus suffix and
 * from forbiddenValue. The first two use only static helpers. pinEvaluation is per instance
 * because it calls getPinLength.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.R;
import com.lornedor.foundation.uicomponents.configuration.field.SecureFieldConfiguration;
import com.lornedor.foundation.uicomponents.evaluation.Evaluation;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe the configuration for the wish pin field.
 */
public class WishPinConfiguration implements SecureFieldConfiguration {

    private static String prefix;
    private static String suffix;
    private static String forbiddenValue;

    /**
     * Counts each character and returns true as soon as a third distinct character appears, e.g.
     * "1123" passes at '3', while "1122" and the empty string end with false.
     */
    final static Evaluation distinctCharsEvaluation = new Evaluation<>(str -> {
        Map<Character, Integer> m = new HashMap<>();
        for (int i = 0; i < ((String) str).length(); i++) {
            char c = ((String) str).charAt(i);
            if (m.containsKey(c)) {
                int curr = m.get(c);
                m.put(c, curr + 1);
            } else {
                m.put(c, 1);
            }
            int noDistinctChars = m.size();
            if (noDistinctChars > 2) {
                return true;
            }
        }
        return false;
    }, R.string.k);

    /**
     * Both run checks must pass; any non-digit character makes the parsers catch
     * NumberFormatException and return false, so such input fails here.
     */
    final static Evaluation noSequenceEvaluation = new Evaluation<>(str -> isNotAscendingRun((String) str) && isNotDescendingRun((String) str), R.string.l);

    final Evaluation pinEvaluation = new Evaluation<>(pin -> isValidPin((String) pin), R.string.m);

    private static boolean isNotDescendingRun(String str) {
        int first = 2, second = 2, current;
        try {
            int index = 0;
            while (index < str.length()) {
                current = Integer.parseInt(String.valueOf(str.charAt(index)));
                if ((first - 1 == second) && (second - 1 == current)) {
                    return false;
                }
                first = second;
                second = current;
                index++;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private static boolean isNotAscendingRun(String str) {
        // The -2 starting values can never be followed by a digit one higher, so no run is found
        // before the third character; "1234" fails when '3' follows 1 and 2.
        int first = -2, second = -2, current;
        try {
            int index = 0;
            while (index < str.length()) {
                current = Integer.parseInt(String.valueOf(str.charAt(index)));
                if ((first + 1 == second) && (second + 1 == current)) {
                    return false;
                }
                first = second;
                second = current;
                index++;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


    private boolean isValidPin(String p) {
        return getPinLength() == p.length() &&
                (!p.equalsIgnoreCase(prefix + suffix)) &&
                !p.equalsIgnoreCase(forbiddenValue);
    }

    @Override
    public String getType() {
        return "wishPinFieldType";
    }

    /**
     * Overriding this changes the exact length pinEvaluation requires.
     */
    public int getPinLength() {
        return 4;
    }
}
