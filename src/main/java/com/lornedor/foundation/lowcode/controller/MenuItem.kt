package com.lornedor.foundation.lowcode.controller

/**
 * A menu entry as a MenuDataProvider sees it: navigation elements, card categories or plain maps,
 * depending on the screen.
 */
typealias MenuItem = Any

typealias MenuItems = List<MenuItem>

/**
 * Receives the tapped menu entry.
 */
typealias ItemClickListener = (Any?) -> Unit
