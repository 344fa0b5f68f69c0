/*
 * Messaging service subclass whose only override supplies the launcher drawable as the
 * notification icon; all other behaviour is inherited from the foundation service.
 */
package com.lornedor.dbs.app.notification.service;

import android.annotation.SuppressLint;

import com.anbesabank.anbesaplus.R;
import com.lornedor.foundation.common.router.controller.SBSFoundationFirebaseMessagingService;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class DBSCXAppFirebaseMessagingService extends SBSFoundationFirebaseMessagingService {

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }
}
