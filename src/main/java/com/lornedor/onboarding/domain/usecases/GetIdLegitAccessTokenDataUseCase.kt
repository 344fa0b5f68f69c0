/*
 * Declares an interface with no members of its own.
 */
package com.lornedor.onboarding.domain.usecases

interface GetIdLegitAccessTokenDataUseCase
