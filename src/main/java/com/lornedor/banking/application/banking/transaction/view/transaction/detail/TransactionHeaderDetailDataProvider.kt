package com.lornedor.banking.application.banking.transaction.view.transaction.detail

/**
 * Interface per il DataProvider che fornisce i dati di una transazione già formattati
 * specificamente per la schermata dei dettagli.
 */
interface TransactionHeaderDetailDataProvider {
    /**
     * Restituisce l'importo della transazione formattato
     * e un boolean che indica se la transazione è debitoria
     */
    fun getAmountAndSign(): Pair<String, Boolean>

    /**
     * Restituisce la descrizione/titolo della transazione
     */
    fun getDescription(): String

    /**
     * Restituisce il sottotitolo (descrizione secondaria) della transazione, se presente
     */
    fun getSubtitle(): String?

    /**
     * Restituisce lo stato della transazione
     */
    fun getStatus(): String
}
