/*
 * Nests string constants in a companion object of CustomStageExtras, so callers read them as
 * CustomStageExtras.ARG_STAGE_TYPE without creating an instance.
 */
package com.lornedor.onboarding.utils

import androidx.annotation.Keep

@Keep
object AppConstants {

    class CustomStageExtras {
        companion object {
            const val ARG_CUSTOM_STAGE_ID = "arg_custom_stage_id"
            const val ARG_CD_LIST = "arg_cd_list"
            const val ARG_STAGE_TYPE = "arg_stage_type"

            // Stage type values
            const val STAGE_TYPE_CUSTOM_DATA = "CustomData"
            /**
             * These three values equal the matching constants in StagesModelHelper.
             */
            const val STAGE_TYPE_CUSTOM_EXECUTION = "CustomExecution"
            const val STAGE_TYPE_INTEGRATION = "Integration"
        }
    }
}
