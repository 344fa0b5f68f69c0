package com.lornedor.foundation.common.function;

/**
 * Binary operator that works on a reference type {@code T}.
 * It combines two {@code T}s and produces a {@code T} result.
 *
 * @param <T> type of the operator's operands and result
 */
public interface BinaryOperator<T> {

	/**
	 * Combine two reference types to produce a reference type result.
	 *
	 * @param t1 {@code T} the first operand
	 * @param t2 {@code T} the second operand
	 * @return {@code T} the operation to be carried on
	 */
	T apply(T t1, T t2);
}
