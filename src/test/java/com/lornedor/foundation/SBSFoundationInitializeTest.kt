package com.lornedor.foundation

import android.app.Application
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TokenController
import com.lornedor.foundation.common.coordinator.Router
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.data.network.client.buildClients
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.message.data.controller.MessageController
import com.lornedor.stubs.keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The foundation on its own, without the app's start (a plain Application). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SBSFoundationInitializeTest {

    @Test
    fun initializeStartsKoinAndLoadsFallbackStrings() {
        // Robolectric has no AndroidKeyStore; the encrypted preferences behind SessionController need one.
        AndroidKeyStoreProvider.install()
        stopKoin() // what an earlier test's app start registered
        val application: Application = RuntimeEnvironment.getApplication()
        ApplicationConfiguration.getInstance().setContext(application)

        SBSFoundation.initialize(application)

        assertEquals(application.packageName + ".sbsfoundation.file_provider", SBSFoundation.fileProviderAuthority)
        assertEquals("Today", LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "today"))

        // The app registers its network clients before the network controllers are built
        // (DBSCXConfigurationApplication.registerNetworkClients); here they point at the stand-in host.
        val clients = buildClients {
            addClients {
                addApi { baseUrl = "https://api.stub.test/"; context = application }
                addAuth { baseUrl = "https://idp.stub.test/"; context = application }
                addApiWithoutRedirection { baseUrl = "https://api.stub.test/"; context = application }
                addApiCards { baseUrl = "https://api.stub.test/"; context = application }
            }
        }
        NetworkClientManager.setClients(clients[0], clients[1], clients[2], clients[3])

        val koin = GlobalContext.get()
        val configuration = koin.get<ApplicationConfiguration>()
        assertSame(ApplicationConfiguration.getInstance(), configuration)
        assertSame(configuration.router, koin.get<Router>())
        assertNotNull(koin.get<SessionController>())
        assertNotNull(koin.get<AppSessionController>())
        assertNotNull(koin.get<TokenController>())
        assertNotNull(koin.get<MessageController>())

        // Every definition of the foundation module resolves (the screens ask for them by type), but for
        // those that need what the app hands in: banking's CustomerController (Banking.initialize), the
        // feature flags and the server (DBSCXApplication's configuration).
        @OptIn(org.koin.core.annotation.KoinInternalApi::class)
        val unresolved = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().filter { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) }.isFailure
        }.map { it.primaryType.simpleName }.toSet()
        val appProvided = setOf("SMSVerificationViewModel", "UserProfileViewModel", "LandingPageViewModel", "FeatureFlags", "ManageConsentViewModel")
        // (an earlier test's app start may have handed some of them in already)
        assertTrue(unresolved.toString(), appProvided.containsAll(unresolved))
    }
}
