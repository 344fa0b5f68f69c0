/*
 * Pairs a nullable choice text with a nullable choice value.
 */
package com.lornedor.foundation.formgenerator.data.model

data class Choice(val choice_text: String?, val choice_value: String?)
