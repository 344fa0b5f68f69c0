package com.lornedor.dbs.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.firebase.FirebaseApp
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.session.InactivitySessionTimeout
import com.lornedor.foundation.common.session.SessionTimeout
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.remoteconfig.RemoteConfigManager
import com.lornedor.stubs.keystore.AndroidKeyStoreProvider
import com.lornedor.stubs.server.StubServers
import java.lang.reflect.Modifier
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The application every Robolectric test boots: Robolectric takes Test<name> of the manifest's
 * application when it exists. Before DBSCXApplication starts, the device gets what Robolectric
 * lacks: an AndroidKeyStore (encrypted preferences), the default FirebaseApp (the manifest's
 * FirebaseInitProvider does not run here) and a network with internet. The app is pointed at the
 * server stand-ins through its own "newEnvironment" preference, as the environment switch does.
 */
class TestDBSCXApplication : DBSCXApplication() {
    override fun onCreate() {
        // An earlier test's inactivity timer (a Koin single) would end this test's session: a process end stops it
        GlobalContext.getOrNull()?.getOrNull<InactivitySessionTimeout>()?.cancelTimer()
        stopKoin() // each test's start is a process start: nothing of an earlier test's app stays registered
        // Retrofit answers on the main thread on a device; it tells a device by the VM's name, so it is
        // told once, while its Platform class loads (OkHttp keeps the JVM's platform).
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik"); Class.forName("retrofit2.Platform"); System.setProperty("java.vm.name", vm)
        AndroidKeyStoreProvider.install()
        // FileProvider keeps each authority's roots for the JVM, but every test has its own data dir
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The session timer is the process's (a static SessionTimeout): an earlier test's timer would expire this test's session
        SessionTimeout::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { field ->
            (field.get(null) as SessionTimeout?)?.run { setExpired(false); cancelTimer() }
            field.set(null, null)
        }
        // SBSFoundation (an object: its state is static) as a new process holds it: no session (the auth, with its
        // one-at-a-time refresh lock), server or configuration until the app's start sets them
        SBSFoundation::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, if (it.name == "enableOverlayProtection") true else null) }
        // The app's configuration (one instance for the process), e.g. its onboarding launch intent, as its constructor leaves it
        val configuration = ApplicationConfiguration.getInstance()
        val fresh = ApplicationConfiguration::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        ApplicationConfiguration::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(configuration, it.get(fresh)) }
        // Remote config adapters register with a process-wide object: a new process has none
        (RemoteConfigManager::class.java.getDeclaredField("adapters").apply { isAccessible = true }.get(RemoteConfigManager) as MutableSet<*>).clear()
        FirebaseApp.initializeApp(this)
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        EncryptSharedPreferences.getEncryptedPreferences(this).edit()
            .putString("newEnvironment", StubServers.shared.environmentJson()).commit()
        super.onCreate()
    }
}
