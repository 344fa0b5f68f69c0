/*
 * Downloads a PDF on a background thread, saves it in the app cache and then, on the UI thread,
 * runs the caller's callback and opens a share chooser through a FileProvider URI; a failure shows
 * a toast instead. It also resolves service base URLs from the stored environment JSON, falling
 * back to built-in values.
 */
package com.lornedor.dbs.app.custom.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.changeenvironment.EnvironmentList
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.concurrent.thread

/**
 * Returns at once, because the network work runs on a new thread. pdfDownloaded runs on the UI
 * thread, and only after a successful download.
 */
fun downloadPdf(
    context: Context,
    pdfUrl: String,
    fileName: String,
    pdfDownloaded: () -> Unit
) {
    thread {
        downloadFile(pdfUrl, context, fileName, pdfDownloaded)
    }
}

private fun downloadFile(
    url: String,
    context: Context,
    fileName: String,
    pdfDownloaded: () -> Unit
) {
    try {
        // Bad URLs, connection failures and HTTP errors raised here or by getInputStream are all
        // handled by the catch block below.
        val connection = URL(url).openConnection().also { it.connect() }
        val inputStream = connection.getInputStream()
        // The file goes in cacheDir under fileName, so a file there with the same name is
        // overwritten.
        val pdfFile = File(context.cacheDir, fileName)
        // The nested use blocks close both streams, even if the copy throws.
        inputStream.use {
            FileOutputStream(pdfFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        (context as? Activity)?.runOnUiThread {
            // This runs only when context is an Activity. With any other Context the file is still
            // written, but neither the callback nor the chooser runs.
            onPdfDownloaded(pdfDownloaded, context, pdfFile)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        (context as? Activity)?.runOnUiThread {
            showDownloadError(context, e)
        }
    }
}

private fun onPdfDownloaded(
    pdfDownloaded: () -> Unit,
    context: Context,
    pdfFile: File
) {
    // The callback runs before the chooser opens.
    pdfDownloaded()
    sharePdf(context, pdfFile)
}

private fun showDownloadError(context: Context, e: Exception) {
    Toast.makeText(
        context,
        "Failed to download PDF: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}

fun getFileProviderAuthority(context: Context): String {
    // FileProvider.getUriForFile throws IllegalArgumentException unless a provider is declared
    // with this authority and its paths cover the cache file.
    return "${context.packageName}.sbsfoundation.file_provider"
}

fun sharePdf(context: Context, pdfFile: File) {
    val uri = FileProvider.getUriForFile(
        context,
        getFileProviderAuthority(context),
        pdfFile
    )

    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Without this flag, the app picked in the chooser could not read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(shareIntent, "Share receipt via"))
}

/** The current environment's address of an outside service ("newEnvironment"), else the built-in [fallback]. */
fun environmentUrl(fallback: String, pick: (EnvironmentList.Environment) -> String?): String =
    EncryptSharedPreferences.getEncryptedPreferences(ApplicationConfiguration.getInstance().context).getString("newEnvironment", null)
        ?.let { Gson().fromJson(it, EnvironmentList.Environment::class.java)?.let(pick) } ?: fallback

fun billPaymentBaseUrl() = environmentUrl("https://api.payments.example") { it.billPaymentBaseUrl }

/**
 * The id is appended to the resolved base URL, so an id of 42 gives the base plus "42.pdf". A null
 * id gives "null.pdf".
 */
fun receiptUrl(id: Any?) = environmentUrl("https://receipt.bank.example/download/v1/") { it.receiptBaseUrl } + "$id.pdf"
