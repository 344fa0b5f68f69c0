/*
 * Declares an empty singleton object with no members.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

object DistanceUnitTranslations
