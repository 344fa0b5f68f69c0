/*
 * Marker interface with no members, implemented by DefaultAddressPickerUseCase.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase

interface GetAddressPredictionUseCase {
}
