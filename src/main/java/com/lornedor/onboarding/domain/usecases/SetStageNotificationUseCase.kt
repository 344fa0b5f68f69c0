/*
 * Empty interface; it declares no members for implementers to provide.
 */
package com.lornedor.onboarding.domain.usecases

interface SetStageNotificationUseCase
