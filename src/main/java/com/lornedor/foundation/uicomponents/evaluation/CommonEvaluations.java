/*
 * Holds shared regular expressions, ready-made Evaluation instances and two combiners for
 * Evaluator. An Evaluation returns its result only when its predicate holds. So the email, IBAN
 * and empty checks yield their R.string id on bad input, while the length and character-class
 * checks yield defaultErrorCode when a rule is met. Evaluator folds these results with sumOperator
 * or firstNonNullOperator.
 */
package com.lornedor.foundation.uicomponents.evaluation;

import android.text.TextUtils;
import android.util.Patterns;

import com.lornedor.foundation.R;
import com.lornedor.foundation.common.function.BinaryOperator;

import java.util.Locale;
import java.util.regex.Pattern;

public class CommonEvaluations {

    /**
     * The ".*X.*" patterns are used with matches(), so they test whether X occurs anywhere;
     * without DOTALL, '.' does not cross line breaks.
     */
    public static final Pattern lowercasePattern = Pattern.compile(".*[a-z].*");
    public static final Pattern uppercasePattern = Pattern.compile(".*[A-Z].*");
    public static final Pattern digitPattern = Pattern.compile(".*\\d+.*");
    public static final Pattern specialCharPattern = Pattern.compile(".*[!\"#\\$%&'\\(\\)\\*\\+,\\-=\\.\\/:;\\?@\\\\\\[\\]<>\\^\\{\\|\\}\\~].*");
    /**
     * Matches when any character is outside the listed umlaut set, e.g. "äb" matches and "ää" does
     * not.
     */
    public static final Pattern nonUmlautCharPattern = Pattern.compile(".*[^äëīöüÄËĪÖÜ].*");
    public static final Pattern umlautOrWhitespacePattern = Pattern.compile(".*[äëīöüÄËĪÖÜ\\s].*");
    public static final Integer defaultErrorCode = 5;
    public static final Pattern letterStartPattern = Pattern.compile("[a-zA-Z].*");
    /**
     * Accepts an optional leading '+' and then zero or more digits, so "" and "+" also match.
     */
    public static final Pattern signedDigitsPattern = Pattern.compile("^(\\+)?([0-9]*)$", Pattern.COMMENTS);
    public static final Pattern specialOrSpacePattern = Pattern.compile(".*[!\"#\\$%&'\\(\\)\\*\\+,\\-=\\.\\/:;\\?@\\\\\\[\\]<>\\^\\{\\|\\}\\~ ].*");
    /**
     * Requires a leading '+', so "+33" matches; only 2 or 3 digits are
     * accepted.
     */
    public static final Pattern countryCodePattern = Pattern.compile("\\+\\d{2,3}");
    public static final Pattern latinLetterPattern = Pattern.compile(".*[a-zA-Záàâäëéèêíìïîóòöôúùüû].*");

    public static final Evaluation emailEvaluation = new Evaluation<>(s ->
            TextUtils.isEmpty((String) s) ||
                    !Patterns.EMAIL_ADDRESS.matcher((String) s).matches(), R.string.q0);

    public static final Evaluation ibanEvaluation = new Evaluation<>(s -> {
        if (s != null && !TextUtils.isEmpty((String) s)) {
            if (((String) s).length() >= 2) {
                String isoCode = ((String) s).replace(" ", "");
                // Length is counted after spaces are removed, e.g. "DE89 3704 0044 0532 0130 00"
                // has 22 characters and starts with "de", so the predicate returns false and no
                // message results.
                if (isoCode.length() <= 36 && isoCode.length() >= 16) {
                    // Matching the lowercased pair against ".*[a-z].*" passes if either of the
                    // first two characters is a letter.
                    if (isoCode.substring(0, 2).toLowerCase(Locale.getDefault()).matches(lowercasePattern.pattern())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }, R.string.C);

    /**
     * Casts and calls isEmpty directly, so a null value throws NullPointerException.
     */
    public static final Evaluation emptyEvaluation = new Evaluation<>(s -> ((String) s).isEmpty(),
            R.string.p0);

    public static final Evaluation atLeastOneCharEvaluation = new Evaluation<>(s -> ((String) s).length() >= 1,
            defaultErrorCode);

    public static final Evaluation minLength8Evaluation = new Evaluation<>(s -> ((String) s).length() >= 8,
            defaultErrorCode);

    public static final Evaluation minLength12Evaluation = new Evaluation<>(s -> ((String) s).length() >= 12,
            defaultErrorCode);

    public static final Evaluation containsLowercaseEvaluation = new Evaluation<>(s -> lowercasePattern.matcher((String) s).matches(), defaultErrorCode);

    public static final Evaluation containsUppercaseEvaluation = new Evaluation<>(s -> uppercasePattern.matcher((String) s).matches(), defaultErrorCode);

    public static final Evaluation containsDigitEvaluation = new Evaluation<>(s -> digitPattern.matcher((String) s).matches(), defaultErrorCode);

    public static final Evaluation containsSpecialEvaluation = new Evaluation<>(s -> specialCharPattern.matcher((String) s).matches(), defaultErrorCode);

    public static final Evaluation containsNonUmlautEvaluation = new Evaluation<>(s -> nonUmlautCharPattern.matcher((String) s).matches(), defaultErrorCode);

    public static final Evaluation acceptAllEvaluation = new Evaluation<>(valueFromField -> true, 0);

    /**
     * The predicate holds but the result is null, so this adds nothing under either combiner.
     */
    public static final Evaluation noMessageEvaluation = new Evaluation<>(valueFromField -> true, null);

    /**
     * Null counts as zero, e.g. minLength8 and containsDigit both met on "abcdefg1" give 5 + 5 =
     * 10.
     */
    public static final BinaryOperator sumOperator = ((u, v) -> {
        Integer first = u != null ? (Integer) u : 0;
        Integer second = v != null ? (Integer) v : 0;
        return first + second;
    });

    /**
     * Keeps the accumulator once it is non-null, so the earliest evaluation that returned a result
     * wins.
     */
    public static final BinaryOperator firstNonNullOperator = (u, v) -> u != null ? u : v;
}
