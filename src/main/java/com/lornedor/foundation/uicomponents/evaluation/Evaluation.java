package com.lornedor.foundation.uicomponents.evaluation;

import com.lornedor.foundation.common.function.Predicate;

/**
 * This class represents an atomic evaluation with a predicate and a result.
 *
 * @param <V> the type of value expected from (or passed to) the user interface.
 * @param <R> the type of the result of the evaluation.
 */
public class Evaluation<V, R> {
    private Predicate predicate;

    private R result;

    /**
     * A null result makes a passing check indistinguishable from a failing one in evaluate.
     */
    public Evaluation(Predicate<V> predicate, R result) {
        this.predicate = predicate;
        this.result = result;
    }

    /**
     * Applies this evaluation to the given value returning the stored result if this evaluation's predicate is true.
     *
     * @param valueFromForm evaluation's predicate entry point, usually the actual value from the graphic form that needs to be evaluated.
     * @return result object ot type R if the predicate returns true, else null (meaning the evaluation failed)
     */

    public R evaluate(V valueFromForm) {
        // The stored result is returned whenever the predicate holds, whether it denotes success
        // or an error; otherwise null.
        return getPredicate().apply(valueFromForm) ? getResult() : null;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public R getResult() {
        return result;
    }
}
