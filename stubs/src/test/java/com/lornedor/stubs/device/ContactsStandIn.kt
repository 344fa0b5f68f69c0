// Stand-in for the device's contacts (the contacts provider, authority com.android.contacts), which
// Robolectric lacks: the contacts a run puts on the device, each with its phone numbers and e-mail
// addresses, answered to queries of ContactsContract.Contacts, CommonDataKinds.Phone and .Email
// (the data ones by CONTACT_ID=?).
package com.lornedor.stubs.device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import org.robolectric.Robolectric

class ContactsStandIn : ContentProvider() {

    class Contact(val id: String, val name: String, val phones: List<String> = emptyList(), val emails: List<String> = emptyList())

    companion object {
        /** Installs the provider holding [contacts] (the app asks for READ_CONTACTS itself). */
        fun install(vararg contacts: Contact) {
            Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY).held = contacts.toList()
        }
    }

    var held: List<Contact> = emptyList()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val of = args?.firstOrNull()?.let { id -> held.filter { it.id == id } } ?: held
        return when (uri) {
            Phone.CONTENT_URI -> MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.NUMBER)).apply {
                of.forEach { c -> c.phones.forEach { addRow(arrayOf(c.id, it)) } }
            }
            Email.CONTENT_URI -> MatrixCursor(arrayOf(Email.CONTACT_ID, Email.ADDRESS)).apply {
                of.forEach { c -> c.emails.forEach { addRow(arrayOf(c.id, it)) } }
            }
            else -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                of.forEach { addRow(arrayOf<Any>(it.id, it.name, if (it.phones.isEmpty()) 0 else 1)) }
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
