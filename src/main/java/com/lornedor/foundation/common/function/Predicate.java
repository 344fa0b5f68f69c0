package com.lornedor.foundation.common.function;

/**
 * Evaluates a condition and returns the result.
 *
 * @param <T> the type of the input given in {@link Predicate#apply(T)}
 */
public interface Predicate<T> {

	/**
	 * Returns the {@code boolean} corresponding to the given condition.
	 *
	 * @param t {@code T} the object of generic type that needs to be tested against the condition
	 * @return {@code boolean} corresponding to the condition
	 */
	boolean apply(T t);
}
