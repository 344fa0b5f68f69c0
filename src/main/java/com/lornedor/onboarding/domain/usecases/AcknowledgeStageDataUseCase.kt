/*
 * Declares an empty interface with no members for implementers to extend.
 */
package com.lornedor.onboarding.domain.usecases

interface AcknowledgeStageDataUseCase {

}
