/*
 * Function type callable with any number of nullable arguments, returning one nullable result.
 */
package function.types

import kotlin.jvm.internal.FunctionBase

interface VarargFunction : Function<Any?>, FunctionBase<Any?> {
  operator fun invoke(vararg args: Any?): Any?
}
