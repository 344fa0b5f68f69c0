/*
 * Runs when the activity starts and re-routes an incoming deep link. The launch intent's data URI
 * is stored in the ApplicationConfiguration singleton, then a home-screen intent carrying the same
 * URI is started. A null intent does nothing.
 */
package com.lornedor.banking.application.banking.deeplinks

import android.content.Intent
import android.os.Bundle
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration

class BankingDeeplinkHandler : MainActivity() {
  private fun handleDeepLink(intent: Intent?) {
    if (intent != null) {
      ApplicationConfiguration.getInstance().setDeepLink(intent.data)
      val homeIntent = RoutingActionIntent
        .buildIntentForAction(this, RoutingActionIntent.ACTION.HOME_SCREEN)
      // Assigning flags replaces any flags already on the intent, so only single-top stays set.
      homeIntent?.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
      homeIntent?.setData(intent.data)
      startActivity(homeIntent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleDeepLink(getIntent())
  }
}
