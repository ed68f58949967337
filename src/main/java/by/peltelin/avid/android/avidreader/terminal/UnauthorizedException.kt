package by.peltelin.avid.android.avidreader.terminal

/**
 * The terminal answered 401: the API key of the card is not (or no longer) registered.
 */
class UnauthorizedException(message: String) : TerminalException(message)
