package com.lornedor.foundation.uicomponents.view.control.input.secureinput;

/**
 * Define what type of background to display.
 */
public enum SecureInputBackground
{
    /**
     * Each constant names only a background style and carries no other data.
     */
    LINE,
    SQUARE
}
