/*
 * Logging contract with a debug and an error level; both accept null.
 */
package app.core.logging

interface ILoggingProvider {
    fun debug(value: String?)
    fun error(value: String?)
}
