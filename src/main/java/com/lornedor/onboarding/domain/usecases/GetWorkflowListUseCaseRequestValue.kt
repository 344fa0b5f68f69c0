/*
 * Holds the customer uuid and the tag filters for workflow lists.
 */
package com.lornedor.onboarding.domain.usecases

class GetWorkflowListUseCaseRequestValue(val uuid: String, val filterTags: Array<String>)
