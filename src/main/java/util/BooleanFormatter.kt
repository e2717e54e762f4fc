package util

/**
 * Formats a flag the way the analytics labels carry it: 1 for true, 0 for false.
 */
object BooleanFormatter {
    fun format(value: Boolean): Int = if (value) 1 else 0
}
