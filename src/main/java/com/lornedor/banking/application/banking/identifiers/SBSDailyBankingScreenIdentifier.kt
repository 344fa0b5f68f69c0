package com.lornedor.banking.application.banking.identifiers

/**
 * Screen identifiers that are to be used to define which screen to open or from which element we want to open a screen.
 */
object SBSDailyBankingScreenIdentifier
