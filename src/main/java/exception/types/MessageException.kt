/*
 * Open exception type that passes its message string straight to BaseException's constructor, so
 * subclasses can extend it.
 */
package exception.types

import exception.base.BaseException

public open class MessageException(message: String) : BaseException(message)
