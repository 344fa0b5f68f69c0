/*
 * Declares ValidationRegex as a singleton object with no members at all.
 */
package unnamed

object ValidationRegex
