package exception.base

/** The base of the app's own exceptions: an exception with a message. */
open class BaseException(message: String) : Exception(message)
