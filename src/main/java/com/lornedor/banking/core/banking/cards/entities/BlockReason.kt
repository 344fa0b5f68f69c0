/*
 * Lists the reasons a card can be blocked, each with a wire value and optional title and subtitle
 * text keys, and maps incoming text back to a reason.
 */
package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the reason for a card being blocked
 */
enum class BlockReason(val reason: String, val titleKey: String = "", val subtitleKey: String = "") {
    COMPROMISIED("compromised"),
    STOLEN("stolen", "cards_block_reason_stolen_title", "cards_block_reason_stolen_subtitle"),
    LOST("lost", "cards_block_reason_lost_title","cards_block_reason_lost_subtitle"),
    BROKEN("broken", "cards_block_reason_broken_title","cards_block_reason_broken_subtitle");

    companion object {
        fun fromValue(value: String): BlockReason? {
            for (reason in BlockReason.values()) {
                // Only input equal to the uppercased reason matches, so "STOLEN" gives STOLEN
                // while "stolen" gives null.
                if (reason.reason.uppercase() == value) {
                    return reason
                }
            }
            return null
        }
    }

}
