/*
 * Declares an empty interface with no members to implement.
 */
package com.lornedor.banking.core.banking.accounts.controller

interface AccountGoalDataProvider
