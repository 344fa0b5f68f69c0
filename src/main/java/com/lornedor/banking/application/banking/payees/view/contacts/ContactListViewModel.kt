/*
 * Reads the device's contacts through a ContentResolver and exposes them to the UI.
 * fetchLocalContacts runs on the IO dispatcher. It scans every contact row and posts the distinct
 * display names that have a phone flag or at least one e-mail row to contacts. loadContact scans
 * all contacts again, on the caller's thread, and merges the e-mails and phones of every row whose
 * display name matches into one ContactListDataModel. buildContactMaps then turns that model into
 * single-entry maps tagged by kind. The private helpers query the e-mail and phone tables per
 * contact by CONTACT_ID.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.utils.normalizePhoneNumber
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactListViewModel : ViewModel() {
    private val ioDispatcher: CoroutineDispatcher by lazy { Dispatchers.IO }

    /**
     * Only this ViewModel writes the list; observers see it through the read-only contacts view
     * below.
     */
    private var mutableContacts = MutableLiveData<List<String>>()
    val contacts: LiveData<List<String>> = mutableContacts

    // Posts the display names of all contacts that have an e-mail address or a phone number.
    fun fetchLocalContacts(contentResolver: ContentResolver) {
        viewModelScope.launch(ioDispatcher) {
            // A hash set drops repeated display names, so two contacts called the same appear
            // once, and the posted order follows hashing rather than cursor order.
            val contactNames = hashSetOf<String>()
            queryContacts(contentResolver)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                val idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                val hasPhoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)

                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(idIndex)
                    val name = cursor.getString(nameIndex)
                    val hasPhone = cursor.getInt(hasPhoneIndex)

                    // hasEmails is evaluated first, so each contact costs one extra query even
                    // when its phone flag is already set.
                    if (hasEmails(contentResolver, contactId!!) || hasPhone > 0) {
                        contactNames += name
                    }
                }
            }
            // postValue is needed because this runs on the IO dispatcher rather than the main
            // thread.
            mutableContacts.postValue(ArrayList(contactNames))
        }
    }

    /**
     * Runs its queries on the calling thread and returns a model whose lists are empty when no
     * contact matches.
     */
    fun loadContact(contactName: String, contentResolver: ContentResolver): ContactListDataModel {
        val contactEmails = mutableSetOf<String>()
        val contactPhones = mutableSetOf<String>()
        queryContacts(contentResolver)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            val idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)

            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val contactId = cursor.getString(idIndex)
                // Every contact sharing this display name is merged, and the sets drop repeated
                // addresses and numbers across them.
                if (name == contactName) {
                    collectDetails(contentResolver, contactId!!, contactEmails, contactPhones)
                }
            }
        }
        return ContactListDataModel(
            name = contactName,
            phoneNumber = contactPhones.toList(),
            email = contactEmails.toList()
        )
    }

    /**
     * A model with one phone and one e-mail gives [{number: "mobile_phone_number"}, {address:
     * "email_address"}], with phones always before e-mails; null gives an empty list.
     */
    fun buildContactMaps(contactData: ContactListDataModel?): List<Map<String, String>> {
        val contactsList = mutableListOf<Map<String, String>>()
        contactData?.let {
            contactsList.addAll(it.phoneNumber.map { number -> hashMapOf(number to "mobile_phone_number") })
            contactsList.addAll(it.email.map { email -> hashMapOf(email to "email_address") })
        }
        return contactsList
    }

    private fun queryContacts(contentResolver: ContentResolver): Cursor? =
        contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            null,
            null,
            null,
            null
        )

    /**
     * moveToFirst is true only if the cursor has at least one row; a null cursor counts as no
     * e-mail.
     */
    private fun hasEmails(contentResolver: ContentResolver, contactId: String): Boolean =
        contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            "${ContactsContract.CommonDataKinds.Email.CONTACT_ID}=?",
            arrayOf(contactId),
            null
        )?.use { cursor ->
            cursor.moveToFirst()
        } ?: false

    private fun collectDetails(
        contentResolver: ContentResolver,
        contactId: String,
        emails: MutableSet<String>,
        phones: MutableSet<String>
    ) {
        emails += queryEmails(contentResolver, contactId).map { it.filterNot(Char::isWhitespace) }
        phones += queryPhones(contentResolver, contactId).map { it.filterNot(Char::isWhitespace) }
    }

    private fun queryEmails(contentResolver: ContentResolver, contactId: String): List<String> =
        contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            "${ContactsContract.CommonDataKinds.Email.CONTACT_ID}=?",
            arrayOf(contactId),
            null
        )?.use { cursor ->
            val emails = mutableListOf<String>()
            val emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
            while (cursor.moveToNext()) {
                val email = cursor.getString(emailIdx)
                // Empty addresses are skipped so they never reach the model.
                if (email!!.isNotEmpty()) emails += email
            }
            emails
        } ?: emptyList()

    private fun queryPhones(contentResolver: ContentResolver, contactId: String): List<String> {
        val phones = mutableListOf<String>()
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID}=?",
            arrayOf(contactId),
            null
        )?.use { cursor ->
            val phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            while (cursor.moveToNext()) {
                val number = cursor.getString(phoneIdx)
                phones += number!!.normalizePhoneNumber()
            }
        }
        return phones
    }

    companion object {
    }
}
