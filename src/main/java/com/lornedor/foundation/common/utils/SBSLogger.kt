package com.lornedor.foundation.common.utils

import android.util.Log

object SBSLogger {

    @JvmField
    val instance: SBSLogger = this

    /**
     * The same logger under the name Java callers of the former companion use.
     */
    object Companion {
        @JvmStatic
        fun configure(enabled: Boolean, levels: Set<LogLevel>) = SBSLogger.configure(enabled, levels)

        @JvmStatic
        fun debug(tag: String, message: String) = SBSLogger.debug(tag, message)
    }

    enum class LogLevel {
        DEBUG,
        INFO,
        ERROR,
    }

    /**
     * Volatile makes a configure call visible to loggers on other threads, but the two fields are
     * written separately.
     */
    @Volatile
    private var enabled = false

    @Volatile
    private var enabledLevels: Set<LogLevel> = emptySet()

    fun configure(enabled: Boolean, levels: Set<LogLevel>) {
        // Enabling with no levels is allowed; it logs nothing and only prints this warning to
        // stdout.
        if (enabled && levels.isEmpty()) {
            println("\u26a0\ufe0f Warning: Array of logLevels should not be empty when SBSLogger isEnabled flag is true")
        }
        this.enabled = enabled
        enabledLevels = levels
    }

    fun debug(tag: String, message: String) = log(LogLevel.DEBUG, tag, message)
    fun info(tag: String, message: String) = log(LogLevel.INFO, tag, message)
    fun error(tag: String, message: String) = log(LogLevel.ERROR, tag, message)
    fun d(tag: String, message: String) = debug(tag, message)
    fun error(tag: String, message: String, throwable: Throwable) = logException(tag, message, throwable)

    /**
     * Logs at the level named by [level] (DEBUG, INFO or ERROR); any other name logs at DEBUG.
     */
    fun log(level: String, message: String) =
        log(LogLevel.entries.firstOrNull { it.name == level } ?: LogLevel.DEBUG, "SBSLogger", message)

    /**
     * Logs an error message, with the throwable's stack trace when one is given.
     */
    fun logError(tag: String = "Error", message: String = "", throwable: Throwable? = null) {
        if (throwable != null) logException(tag, message, throwable) else error(tag, message)
    }

    fun logThrowable(throwable: Throwable) = logException(throwable)

    /**
     * Logs an exception with optional tag and additional message.
     *
     * @param tag Optional string identifier for the log.
     * @param message Optional additional message to include along with the stack trace.
     * @param exception The throwable to be logged.
     */
    fun logException(tag: String = "Exception", message: String = "", throwable: Throwable) {
        val exception = throwable
        // ERROR is checked first so the stack trace string is not built when it would be dropped.
        if (enabled && enabledLevels.contains(LogLevel.ERROR))
            log(LogLevel.ERROR, tag, if (message.isNotEmpty()) "$message\n${exception.stackTraceToString()}" else exception.stackTraceToString())
    }

    /**
     * Passes an empty message, so only the stack trace is logged.
     */
    fun logException(tag: String, e: Throwable) = logException(tag, "", e)
    fun logException(exception: Throwable) = logException(tag = "Exception", message = "", throwable = exception)

    /**
     * Tells whether the DEBUG level is enabled
     * @return true if the DEBUG level is enabled
     */
    val isDebugEnabled: Boolean
        @JvmName("debugEnabled") get() = isDebugEnabled()

    fun isDebugEnabled(): Boolean {
        return (enabled && enabledLevels.contains(LogLevel.DEBUG))
    }

    private fun log(level: LogLevel, tag: String, message: String) {
        // Both the global flag and the level must be set; levels have no effect while disabled.
        if (enabled && enabledLevels.contains(level)) {
            when (level) {
                LogLevel.DEBUG -> Log.d(tag, message)
                LogLevel.INFO -> Log.i(tag, message)
                LogLevel.ERROR -> Log.e(tag, message)
            }
        }
    }
}
