/*
 * Four plain constants with no attached values or lookup behavior.
 */
package com.lornedor.onboarding.ui.idlegitimation

enum class SBSIDLegitimationMappings {
    IN_PROGRESS,
    CANCELLED,
    REJECTED,
    SUCCESS
}
