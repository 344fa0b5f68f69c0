/*
 * Supplies the launcher icon as the notification icon for push messages handled by the inherited
 * SBSFoundationHmsMessagingService.
 */
package com.lornedor.dbs.app.notification.service

import com.anbesabank.anbesaplus.R
import com.lornedor.foundation.common.router.controller.SBSFoundationHmsMessagingService

class DBSCXAppHmsMessageService : SBSFoundationHmsMessagingService() {
    override fun getNotificationIcon(): Int {
        return R.drawable.ic_launcher
    }
}
