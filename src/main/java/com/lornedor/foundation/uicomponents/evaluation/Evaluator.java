package com.lornedor.foundation.uicomponents.evaluation;

import com.lornedor.foundation.common.function.BinaryOperator;

import java.util.List;

public class Evaluator<V, R> {
    /**
     * An evaluator is meant to combine and apply multiple evaluations to the same value.
     *
     * @param base the base evaluation, its result never gets combined with others and is returned if there are no more evaluations to combine.
     */
    public Evaluator(Evaluation base, BinaryOperator combiner, List<Evaluation> evaluations) {
        this.base = base;
        this.combiner = combiner;
        this.evaluations = evaluations;
    }

    private Evaluation base;

    private BinaryOperator combiner;

    private List<Evaluation> evaluations;

    /**
     * The base result seeds the fold, then each evaluation is combined in list order. With no
     * combiner, the other evaluations are never run. The evaluations list must be non-null when a
     * combiner is set.
     */
    public R evaluate(V valueFromForm) {
        R acc = (R) base.evaluate(valueFromForm);

        if (combiner != null) {
            for (Evaluation e : evaluations
            ) {
                R tmp = (R) e.evaluate(valueFromForm);
                acc = (R) combiner.apply(acc, tmp);
            }
        }
        return acc;
    }
}
