/*
 * Gathers what the bill payment flow needs: a biller list parsed from a bundled JSON resource,
 * plus accounts, customer details and invoices fetched over the network. Each network call first
 * gets an access token through getToken, and returns null without calling out when there is none.
 * Calls wrapped in safeApiCall yield a Result, and getErrorMessage turns its error case into a
 * message for display.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import android.content.Context
import com.anbesabank.anbesaplus.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.dbs.app.custom.accountcarousel.AccountStateType
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.CustomerData
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

object BillPaymentController {

    /**
     * Fetch accounts with 'ETB' currency.
     * @return List<com.lornedor.banking.core.banking.accounts.api.networkentities.Account>
     * * */
    suspend fun getAccounts(): List<Account>? {
        // A null token means the auth result was not a success, so the caller gets null instead of
        // an account list.
        val token = getToken() ?: return null
        return RetrofitInstance.getDbsAccountsApi().getAccounts(
            token
        )?.get()?.filter { it.currency == "ETB" }
    }

    /**
     * Fetch the list of Billers.
     * @return List<Biller>
     * * */
    fun getBillers(context: Context): List<Biller> {

        // TypeToken keeps the generic List<Biller> type at runtime, so Gson builds Biller objects
        // rather than untyped maps.
        val myType = object : TypeToken<List<Biller>>() {}.type
        val gson = Gson()
        val rawResource = context.resources.openRawResource(R.raw.billers)
        // use closes the reader, and with it the raw resource stream, even if reading fails; the
        // whole file is read into one string before parsing.
        val inputStream =
            BufferedReader(InputStreamReader(rawResource, "UTF-8")).use { it.readText() }
        return gson.fromJson(inputStream, myType)
    }

    suspend fun getToken(): String? {
        // Any result other than Result.Success maps to null; a success is assumed to carry a
        // BearerToken, and the cast throws if it does not.
        val response = SBSFoundation.getAuth().getAccessTokenResult()
        return (
            if (response is Result.Success<*>)
                (response.data as BearerToken).accessToken
            else null
            )
    }

    suspend fun getAccountsWithBranchCode(): List<LIBAccountData>? {
        val token = getToken() ?: return null
        // Unlike getAccounts, the currency is read from each item's attributes.
        return RetrofitInstance.getCustomersApi().fetchAccounts(
            bearerToken = token
        ).data.filter { it.attributes.currency == "ETB" }
    }

    suspend fun getCustomer(): CustomerData? {
        val token = getToken() ?: return null
        return RetrofitInstance.getCustomersApi().fetchCustomer(token).data
    }

    suspend fun getInvoices(data: JSONObject): Result<ArrayList<InvoiceDetails>>? {
        val token = getToken() ?: return null
        // safeApiCall runs the request on the IO dispatcher and yields a Result, which
        // getErrorMessage can read when the request fails.
        return safeApiCall(Dispatchers.IO) {
            // The org.json object is written out as a string and parsed again because the API
            // takes a Gson JsonObject.
            RetrofitInstance.getBillPaymentApi().getBill(
                bearerToken = token,
                data = JsonParser.parseString(data.toString()).asJsonObject,
            )
        }
    }

    fun getErrorMessage(errorResult: Result.Error): String? {
        // The bare return inside run exits getErrorMessage itself, so a non-empty message wins;
        // for {"message": ""} the lookup falls through to the feedbacks.
        return errorResult.errorResponse?.run {
            if (sbsErrorResponse?.has("message") == true) {
                sbsErrorResponse?.optString("message")?.let {
                    if (it.isNotEmpty()) return it
                }
            }

            // Only the first feedback's first parameter is read; a missing array or index gives
            // null at that step.
            val jsonObject: JSONObject? =
                (sbsErrorResponse?.optJSONArray("feedbacks")?.optJSONObject(0))
                    ?.optJSONArray("parameters")?.optJSONObject(0)
            // An empty value becomes null, so callers get null instead of a blank message.
            return jsonObject?.optString("value")?.ifEmpty { null }
        }
    }

    suspend fun getAllAccounts(accountState: AccountStateType?): Result<List<Account>>? {
        val token = getToken() ?: return null
        // The state filter is the enum constant's name in lower case, or null when no state is
        // given.
        return safeApiCall(Dispatchers.IO) {
            RetrofitInstance.getDbsAccountsApi().getAccounts(
                token,
                state = accountState?.name?.lowercase()
            )?.get()
        }
    }
}
