/*
 * Declares an empty singleton object that has no members or state.
 */
package com.lornedor.banking.application.banking.designElements

object BankingScreen
