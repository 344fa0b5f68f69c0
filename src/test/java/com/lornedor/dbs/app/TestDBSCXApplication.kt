package com.lornedor.dbs.app

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.BaseViewModelFactory
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.session.InactivitySessionTimeout
import com.lornedor.foundation.common.session.SessionTimeout
import com.lornedor.foundation.data.dao.client.MemoryCacheDAO
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.remoteconfig.RemoteConfigManager
import com.lornedor.stubs.keystore.AndroidKeyStoreProvider
import com.lornedor.stubs.server.StubServers
import java.lang.reflect.Modifier
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The application every Robolectric test boots: an earlier test's app state is set back first, then the device gets
 * an AndroidKeyStore, FirebaseApp and a network, and the app is pointed at the stand-ins ("newEnvironment").
 */
class TestDBSCXApplication : DBSCXApplication() {
    private companion object { val screens = mutableListOf<ComponentActivity>() }

    override fun onCreate() {
        // An earlier test's screens end, and the session event they shared forgets them.
        screens.onEach { (it.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.DESTROYED }.clear()
        BaseViewModelFactory.sharedLiveEvent.run {
            @Suppress("UNCHECKED_CAST")
            (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(this) as Iterable<Map.Entry<Observer<Any>, *>>)
                .map { it.key }.forEach(::removeObserver)
            (SingleLiveEvent::class.java.getDeclaredField("pending").apply { isAccessible = true }.get(this) as AtomicBoolean).set(false)
        }
        MemoryCacheDAO.getInstance().clear() // the answers cache of the process
        GlobalContext.getOrNull()?.getOrNull<InactivitySessionTimeout>()?.cancelTimer()
        stopKoin()
        // Retrofit answers on the main thread on a device, which it tells by the VM's name when its Platform loads
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik"); Class.forName("retrofit2.Platform"); System.setProperty("java.vm.name", vm)
        AndroidKeyStoreProvider.install()
        // FileProvider's roots per authority (each test has its own data dir)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The session timer (a static SessionTimeout)
        SessionTimeout::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { field ->
            (field.get(null) as SessionTimeout?)?.run { setExpired(false); cancelTimer() }
            field.set(null, null)
        }
        // SBSFoundation (an object) without session (the auth, with its refresh lock), server or configuration
        SBSFoundation::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, if (it.name == "enableOverlayProtection") true else null) }
        // The app's configuration (one for the process) as its constructor leaves it
        val configuration = ApplicationConfiguration.getInstance()
        val fresh = ApplicationConfiguration::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        ApplicationConfiguration::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(configuration, it.get(fresh)) }
        // The remote config adapters (a process-wide object)
        (RemoteConfigManager::class.java.getDeclaredField("adapters").apply { isAccessible = true }.get(RemoteConfigManager) as MutableSet<*>).clear()
        FirebaseApp.initializeApp(this)
        // Analytics' worker (one for the process) waits on a measurement service that no test has, so the session and
        // instance id requests of earlier tests are dropped before its queue (100 at most) is full.
        FirebaseAnalytics::class.java.declaredFields.single { Modifier.isStatic(it.modifiers) && it.type == FirebaseAnalytics::class.java }
            .apply { isAccessible = true }.get(null)?.let { analytics ->
                (FirebaseAnalytics::class.java.declaredFields.single { it.type == ExecutorService::class.java }
                    .apply { isAccessible = true }.get(analytics) as ThreadPoolExecutor?)?.queue?.clear()
            }
        // The network status (one LiveData for the process) forgets a value an earlier test posted, whose main
        // thread task ended with that test, or it would take no later post.
        LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
            .set(NetworkMonitor.instance, LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        EncryptSharedPreferences.getEncryptedPreferences(this).edit()
            .putString("newEnvironment", StubServers.shared.environmentJson()).commit()
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { (activity as? ComponentActivity)?.let(screens::add) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
