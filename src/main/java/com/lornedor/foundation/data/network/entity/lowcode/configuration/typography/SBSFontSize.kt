package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

data class SBSFontSize(
    private val fontSize: Int,
    private val lineHeight: Int,
    private val h1: SBSScaleType,
    private val h2: SBSScaleType,
    private val h3: SBSScaleType,
    private val h4: SBSScaleType,
    private val subtitle: SBSScaleType
)
