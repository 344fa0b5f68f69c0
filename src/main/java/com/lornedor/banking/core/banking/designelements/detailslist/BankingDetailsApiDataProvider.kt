/*
 * Turns a list of payment Attributes into display strings and field mappings for a read-only
 * details list. getValue finds one attribute by API key and formats its name by type, formatter
 * pattern or amount rules, localizing through BankingLowcodeHelper. getMappings builds one
 * AttributesMapper mapping per non-title attribute, and getDataKey exposes the title attribute's
 * name.
 */
package com.lornedor.banking.core.banking.designelements.detailslist

import com.lornedor.banking.application.banking.account.PayeeIdentifierFormatter
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.attributesprovider.controller.ApiMappingsDataProvider
import com.lornedor.banking.core.banking.attributesprovider.mapper.AttributesMapper
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import java.util.Locale

class BankingDetailsApiDataProvider(private val dataList : List<Attributes>?, private val account: Account?, private val paymentTypeCurrency : String?) : ApiMappingsDataProvider {
	private fun translateBoolean(text : String) : String {
		// Only the exact strings "true" and "false" are localized; anything else, including "TRUE"
		// or "yes", gives an empty string.
		return text.toBooleanStrictOrNull()?.let { BankingLowcodeHelper.localizeText(if (it) LOCALIZATION_KEY_YES else LOCALIZATION_KEY_NO) } ?: ""
	}

	private fun translateFrequency(text: String) : String =
		if (text.isNotEmpty()) BankingLowcodeHelper.localizeText(LOCALIZATION_KEY_FREQUENCY_PREFIX + text) else ""

	private fun formatDate(text: String) : String =
		if (text.isNotEmpty()) SBSFoundationDate().reformatInLocale(text, SBS_SERVER_DATE_FORMAT, PAYMENTS_DATE_FORMAT, Locale.getDefault()).toString() else ""

	/**
	 * The first attribute with a matching apiKey wins; no match, a null list or a null name gives
	 * "". A recognised type is handled first, and its result is kept even when empty. Otherwise a
	 * formatter pattern applies, then amount formatting with the payment currency before the
	 * account's, then the raw name.
	 */
	override fun getValue(key: String): String = dataList?.firstOrNull { data -> data.apiKey == key }?.let {attributes ->
		attributes.name?.let { name ->
			attributes.type?.let {
				when(it) {
					TYPE_BOOLEAN -> translateBoolean(name)
					TYPE_SCHEDULER -> formatDate(name)
					TYPE_ENUM -> translateFrequency(name)
					TYPE_COUNTRY -> Locale("", name).displayCountry
					else -> null
				}
			} ?: attributes.formatterRegex?.let {pattern ->
				if (attributes.apiKey == "payee_identifier") {
					PayeeIdentifierFormatter().formatText(name, pattern)
				} else {
					// Appends a space after every match: a pattern such as ".{4}" turns
					// "ABCD1234EF" into "ABCD 1234 EF".
					pattern.toRegex().replace(name, "$0 ")
				}
			} ?: if (attributes.type == TYPE_AMOUNT) Amount.Builder().setAmountFromText(name).setCurrency(paymentTypeCurrency ?: account?.currency).build().formatAmount(true) ?: "" else name
		}
	} ?: ""

	override fun isEnabled() = false

	/**
	 * Name of the first "title" attribute, or null when there is none.
	 */
	override fun getDataKey() : String? = dataList?.firstOrNull { data -> data.type == TYPE_TITLE }?.name

	override fun getMappings() : List<SBSMapping> {
		val resList = mutableListOf<SBSMapping>()

		dataList?.forEach {data ->
			if (data.type !=  TYPE_TITLE) {

				// Amount mappings carry the account's currency, or "" without an account;
				// paymentTypeCurrency is not used here.
				val mapping = if (data.type == TYPE_AMOUNT) {
					AttributesMapper.createMapping(data, null, account?.currency ?: "")
				} else {
					AttributesMapper.createMapping(data, null)
				}

				if (data.type == TYPE_SCHEDULER) {
					mapping.fields?.toMutableList()?.add(KeyValue(ValueType.TRANSLATION, "payments_details_frequency_placeholder"))
				}

				resList.add(mapping)
			}
		}
		return resList
	}

	companion object {
		const val SBS_SERVER_DATE_FORMAT = "yyyy-MM-dd"
		const val PAYMENTS_DATE_FORMAT = "EEE, dd MMM yyyy"
		const val TYPE_TITLE = "title"
		const val TYPE_SCHEDULER = "scheduler"
		const val TYPE_BOOLEAN = "boolean"
		const val TYPE_ENUM = "enum"
		const val TYPE_AMOUNT = "amount"
		const val TYPE_COUNTRY = "country"

		const val LOCALIZATION_KEY_YES = "global_yes"
		const val LOCALIZATION_KEY_NO = "global_no"

		const val LOCALIZATION_KEY_FREQUENCY_PREFIX = "payments_frequency_"
	}

}
