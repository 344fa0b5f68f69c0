/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lornedor.onboarding.controllers

class OnboardingController
