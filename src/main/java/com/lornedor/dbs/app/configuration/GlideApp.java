/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.lornedor.dbs.app.configuration;

public final class GlideApp {}
