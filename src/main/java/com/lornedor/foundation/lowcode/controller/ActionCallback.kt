package com.lornedor.foundation.lowcode.controller

/**
 * A screen callback of any one-argument function type. Providers pass callbacks taking an action
 * name, a props object or a value map, so the models cast to the argument type they deliver.
 */
typealias ActionCallback = Function1<*, *>
