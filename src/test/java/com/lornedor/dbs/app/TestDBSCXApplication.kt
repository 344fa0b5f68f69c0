package com.lornedor.dbs.app

import com.google.firebase.FirebaseApp
import com.lornedor.stubs.keystore.AndroidKeyStoreProvider

/**
 * The application every Robolectric test boots: Robolectric takes Test<name> of the manifest's
 * application when it exists. The device's AndroidKeyStore, which Robolectric lacks and
 * DBSCXApplication.onCreate already needs (encrypted preferences), is put in first; so is the
 * default FirebaseApp, which the manifest's FirebaseInitProvider does not set up under Robolectric.
 */
class TestDBSCXApplication : DBSCXApplication() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
