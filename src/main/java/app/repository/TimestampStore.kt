/*
 * Getter and setter pairs for two Long values: the last update and the expiry.
 */
package app.repository

interface TimestampStore {
    fun getLastUpdate(): Long
    fun setLastUpdate(value: Long)
    fun getExpiry(): Long
    fun setExpiry(value: Long)
}
