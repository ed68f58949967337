/*
 * Open exception type for terminal errors that carries only a message and can be subclassed.
 */
package by.peltelin.avid.android.avidreader.terminal

open class TerminalException(message: String): Exception(message)
