/*
 * Maps lowercase card state text to CardState with exact, case-sensitive matching, so any other
 * value, including empty, yields NOT_ORDERED_YET.
 */
@file:JvmName("CardStateKt")

package com.lornedor.banking.core.banking.cards.entities

fun String.toCardState(): CardState {
	return when (this) {
		"active" -> CardState.ACTIVE
		"blocked" -> CardState.BLOCKED
		"cancelled" -> CardState.CANCELLED
		"expired" -> CardState.EXPIRED
		"locked" -> CardState.LOCK
		"pending" -> CardState.PENDING
		"suspended" -> CardState.SUSPENDED
		"ordered" -> CardState.ORDERED
		else -> CardState.NOT_ORDERED_YET
	}
}
