/*
 * Maps a deep link host string to an entry with an optional action name. The lookup is an exact,
 * case-sensitive match, so "accounts/all" matches only that full string, and unknown hosts give
 * null.
 */
package com.lornedor.banking.application.banking.deeplinks

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent

enum class SBSBankingHosts(val hostName: String, val action: String?) {
  ACCOUNTS("accounts", null),
  ALL_ACCOUNTS("accounts/all", RoutingActionIntent.ACTION.SHOW_ALL_ACCOUNTS.actionName),
  CARDS("cards", null),
  MORE("more", null),
  PAYMENTS("payments", null),
  PRIVACY_AND_SECURITY("privacy", "privacy_and_security"),
  PROFILE("profile", "profile_screen");

  companion object {
    fun fromHostName(hostName: String): SBSBankingHosts? =
      entries.firstOrNull { it.hostName == hostName }
  }
}
