package com.lornedor.components

/**
 * The theme values a component draws with: colours (packed ARGB), font resource ids and the display
 * density. SBSComponentImp resolves them from ThemeConfig and the components' colour resources.
 */
interface SBSComponent {
    /**
     * Disabled components draw activeTextColor in textColor.
     */
    fun setEnabled(enable: Boolean)

    val density: Float
    val fontFamily: Int
    val boldFontFamily: Int

    val surfaceColor: Int
    val backgroundColor: Int
    val textColor: Int
    val hintColor: Int
    val secondaryColor: Int
    val onPrimaryColor: Int
    val dividerColor: Int
    val accentColor: Int
    val borderColor: Int
    val activeTextColor: Int
    val errorColor: Int
    val iconColor: Int
    val disabledColor: Int
}
