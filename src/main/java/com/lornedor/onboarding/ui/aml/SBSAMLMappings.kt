/*
 * Three plain status constants, with no fields or methods of their own.
 */
package com.lornedor.onboarding.ui.aml

public enum class SBSAMLMappings {
    IN_PROGRESS,
    WAITING,
    REJECTED
}
