/*
 * Marker annotation with no members, kept at runtime so reflection can detect it.
 */
package com.lornedor.foundation.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class Generated()
