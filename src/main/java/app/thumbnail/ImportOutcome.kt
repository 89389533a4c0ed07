/*
 * Import result flag, with an error message that defaults to empty.
 */
package app.thumbnail

data class ImportOutcome(val ok: Boolean, val error: String = "")
