package com.lornedor.onboarding.ui.financialinfo

/**
 * Distinguishes between different Financial Info screen types.
 */
enum class SBSFinancialScreenType {
    /** The income screen */
    INCOME,
    /** The liabilities screen */
    LIABILITY;

    /**
     * The liability key is plural, so it differs from the lowercased constant name.
     */
    override fun toString(): String = when (this) {
        INCOME    -> "income"
        LIABILITY -> "liabilities"
    }
}
