package com.lornedor.foundation.common.function;

/**
 * Takes as input a reference type {@code T} and returns a result of type {@code R}.
 *
 * @param <T> input type of the function
 * @param <R> result type of the function
 */
public interface Function<T, R> {

	/**
	 * Apply the operation to the {@code T} object given in input and returns an {@code R}.
	 *
	 * @param t the {@code T} that the function has to apply to
	 * @return an {@code R} that holds the operation result
	 */
	R apply(T t);
}
