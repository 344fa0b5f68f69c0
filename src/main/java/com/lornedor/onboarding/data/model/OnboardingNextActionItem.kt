/*
 * Holds one next-action entry read by Gson. Id, title, description, icon, workflowId and tagList
 * can be read, while workflowConfigurationId and url are private and used only by equals, hashCode
 * and toString. Every value stays null when its key is missing.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

class OnboardingNextActionItem {
    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("workflow_configuration_id")
    private var workflowConfigurationId: String? = null

    @SerializedName("title")
    var title: String? = null
        private set

    @SerializedName("description")
    var description: String? = null
        private set

    @SerializedName("icon")
    var icon: String? = null
        private set

    @SerializedName("url")
    private var url: String? = null

    @SerializedName("workflow_id")
    var workflowId: String? = null
        private set

    /**
     * ArrayList equality compares tags one by one in order, so the same tags in another order are
     * not equal.
     */
    @SerializedName("tag_list")
    var tagList: ArrayList<String>? = null
        private set

    /**
     * All eight values must match, private ones included, with null equal to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnboardingNextActionItem) return false

        if (id != other.id) return false
        if (workflowConfigurationId != other.workflowConfigurationId) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (url != other.url) return false
        if (workflowId != other.workflowId) return false
        if (tagList != other.tagList) return false

        return true
    }

    /**
     * A null value counts as 0, keeping the hash in step with equals over the same eight values.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (workflowConfigurationId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (workflowId?.hashCode() ?: 0)
        result = 31 * result + (tagList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnboardingNextActionItem(id=$id, workflowConfigurationId=$workflowConfigurationId, title=$title, description=$description, icon=$icon, url=$url, workflowId=$workflowId, tagList=$tagList)"
    }
}
