/*
 * Builds the app's network setup. On construction it reads a persisted environment JSON from
 * encrypted preferences and resolves every endpoint URL, using a built-in default for each field
 * that is missing. Callers then build the shared interceptor chain with createInterceptors and
 * pass it, together with networkURLs, to registerNetworkClients. That method runs a builder DSL
 * that nests configureNetwork, configureClients and the four per-client configure methods. It then
 * picks the auth, API, API-without-redirection and cards clients out of the result by id and hands
 * them to NetworkClientManager.
 */
package com.lornedor.dbs.app

import android.content.Context
import com.google.gson.Gson
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.Products
import com.lornedor.banking.core.banking.activities.networkentities.AccountActivity
import com.lornedor.foundation.auth.controller.RefreshTokenInterceptor
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.changeenvironment.EnvironmentList
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TokenController
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.data.network.client.ClientBuilder
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.data.network.client.NetworkClients
import com.lornedor.foundation.data.network.client.NetworkClientsBuilder
import com.lornedor.foundation.data.network.client.RequestInterceptor
import com.lornedor.foundation.data.network.client.buildClients
import com.lornedor.foundation.data.network.client.createConverterFactory
import com.lornedor.foundation.data.network.entity.client.NetworkClient
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

/**
 * define network stuff here
 */
class DBSCXConfigurationApplication(context: Context) {

    /**
     * Assigned once in the init block, so it is ready as soon as the constructor returns.
     */
    val networkURLs: NetworkURLs

    /**
     * Resolves each endpoint field by field. A null environment or a null field gives the default
     * for that field only, so a partial environment mixes its own URLs with defaults.
     */
    inner class NetworkURLs(
        persistedEnvJson: String?
    ) {
        /**
         * Gson returns null for a null string, which is the case when nothing was persisted.
         * Malformed JSON makes fromJson throw, and that exception escapes the constructor.
         */
        private val env: EnvironmentList.Environment? = Gson().fromJson(persistedEnvJson, EnvironmentList.Environment::class.java)

        val websiteUrl: String = (env?.wwwUrl ?: "https://www.northwind.example")
        val idpUrl: String =  (env?.idpUrl ?: "https://idp.northwind.example")
        val idpUrlWithSlash: String = (env?.idpBaseUrl ?: "https://idp.northwind.example/")
        val assetsUrl: String =  (env?.cdnUrl ?: "https://minio-dbs-prod.northwind.example/prod-dbs-configuration/assets/")
        val baseUrl: String =  (env?.apiUrl ?: "https://api.northwind.example")
        val additionalUrl: String =  (env?.shuftiVerificationUrl ?: "")
        /**
         * The API, cards and no-redirection clients all take their base URL from this field.
         */
        val apiUrl: String =  (env?.apiBaseUrl ?: "https://api.northwind.example")


    }


    init{
        // Reads the key newEnvironment with a null default, so a missing entry leads to the
        // default URLs for every field.
        val persistedEnvJson = EncryptSharedPreferences.getEncryptedPreferences(context).getString("newEnvironment", null)
        networkURLs = NetworkURLs(persistedEnvJson)
    }


    /**
     * configure networkclients
     */
    private fun configureNetwork(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>, builder: NetworkClientsBuilder) {
        // addClients runs the lambda with the NetworkClients scope as its receiver, which is why
        // this is passed on.
        builder.addClients {
            configureClients(networkURLs, networkInterceptor, this)
        }
    }

    /**
     * configure all networkclients
     */
    private fun configureClients(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>, clients: NetworkClients) {
        // Each add call registers one client. registerNetworkClients later looks up all four by
        // id, so dropping one here makes its lookup throw.
        clients.addAuth {
            configureAuthClient(networkURLs, networkInterceptor, this)
        }
        clients.addApi {
            configureApiClient(networkURLs, networkInterceptor, this)
        }
        clients.addApiCards {
            configureCardsClient(networkURLs, networkInterceptor, this)
        }

        clients.addApiWithoutRedirection {
            configureApiWithoutRedirectionClient(networkURLs, networkInterceptor, this)
        }
    }

    /**
     * configure auth networkclient
     */
    private fun configureAuthClient(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>, client: ClientBuilder) {

        // The auth client is the only one pointed at the identity-provider URL; the other three
        // use apiUrl.
        client.baseUrl = networkURLs.idpUrl
        client.verifySsl = true
        client.secure = true
        client.timeoutSeconds = 60
        client.converterFactory =
            createConverterFactory(listOf(Account::class.java, Products::class.java))
        // toMutableList gives each client its own copy, so changing one client's interceptor list
        // does not alter the lists of the other clients or the caller.
        client.interceptors = networkInterceptor.toMutableList()
        client.context = ApplicationConfiguration.getInstance().context

    }

    /**
     * configure api networkclient
     */
    private fun configureApiClient(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>, client: ClientBuilder) {

        client.baseUrl = networkURLs.apiUrl
        client.verifySsl = true
        client.secure = true
        client.timeoutSeconds = 60
        // This is the only client whose converter factory also covers AccountActivity.
        client.converterFactory = createConverterFactory(
            listOf(
                Account::class.java,
                Products::class.java,
                AccountActivity::class.java
            )
        )
        client.interceptors = networkInterceptor.toMutableList()
        client.context = ApplicationConfiguration.getInstance().context

    }


    /**
     * configure cards networkclient
     */
    private fun configureCardsClient(
        networkURLs: NetworkURLs,
        networkInterceptor: List<Interceptor>,
        client: ClientBuilder
    ) {

        // The converter factory covers only Account, unlike the API client, which shares the same
        // base URL.
        client.converterFactory = createConverterFactory(listOf(Account::class.java))
        client.baseUrl = networkURLs.apiUrl
        client.verifySsl = true
        client.secure = true
        client.timeoutSeconds = 60
        client.interceptors = networkInterceptor.toMutableList()
        client.context = ApplicationConfiguration.getInstance().context
    }

    /**
     * configure api networkclient without automatic HTTP redirection
     */
    private fun configureApiWithoutRedirectionClient(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>, client: ClientBuilder) {
        // Unlike the other three clients, secure is false here while verifySsl stays true.
        client.secure = false
        client.baseUrl = networkURLs.apiUrl
        client.verifySsl = true
        client.timeoutSeconds = 60
        client.converterFactory = createConverterFactory(listOf(Account::class.java, Products::class.java))
        client.interceptors = networkInterceptor.toMutableList()
        client.context = ApplicationConfiguration.getInstance().context
    }


    //
    // NETWORKCLIENT CONFIG    --------------------------------------------------------------------
    //
    /**
     * create network interceptors
     */
    fun createInterceptors(clientId: String, sessionController: SessionController, tokenController: TokenController) : MutableList<Interceptor> {
        // Interceptors keep the order in which they are added. In debug mode the logging and
        // request interceptors come first, and the refresh-token interceptor is always last.
        val interceptors = mutableListOf<Interceptor>()

        // Body-level HTTP logging records full request and response bodies, so it is added only
        // when SBSLogger reports that debug is enabled.
        if(SBSLogger.isDebugEnabled()) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            interceptors.add(logging)
            interceptors.add(RequestInterceptor())
        }
        // Added in every configuration; clientId is passed through to the refresh-token
        // interceptor.
        interceptors.add(RefreshTokenInterceptor(sessionController, tokenController, clientId))
        return interceptors
    }


    /**
     * register network clients
     */
    fun registerNetworkClients(networkURLs: NetworkURLs, networkInterceptor: List<Interceptor>) {

        // buildClients runs configureNetwork against its builder scope and returns the built
        // clients as a list.
        val clients: List<NetworkClient> = buildClients { configureNetwork(networkURLs, networkInterceptor, this) }

        // first throws NoSuchElementException if no client has that id, so each id looked up here
        // must match one configured in configureClients.
        val apiClient = clients.first { it.id == NetworkClientManager.CLIENT.API }

        val authClient = clients.first { it.id == NetworkClientManager.CLIENT.AUTH }

        val apiClientWithoutRedirection =
            clients.first { it.id == NetworkClientManager.CLIENT.API_WITHOUT_REDIRECTION }

        val apiCardsClient = clients.first { it.id == NetworkClientManager.CLIENT.API_CARDS }

        // The arguments go in the order API, auth, no-redirection, cards, which differs from the
        // order in which the clients were added.
        NetworkClientManager.setClients(apiClient, authClient, apiClientWithoutRedirection, apiCardsClient)
    }


}
