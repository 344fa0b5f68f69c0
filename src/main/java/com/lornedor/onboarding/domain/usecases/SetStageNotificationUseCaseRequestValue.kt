/*
 * Class with no properties, so any instance carries no data.
 */
package com.lornedor.onboarding.domain.usecases

class SetStageNotificationUseCaseRequestValue
