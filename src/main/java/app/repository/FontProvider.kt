/*
 * Contract for named and default typeface lookup and for registering fonts from bytes.
 */
package app.repository

import android.graphics.Typeface

interface FontProvider {
    fun getTypeface(name: String): Typeface
    fun getDefaultTypeface(): Typeface

    fun registerFont(bytes: ByteArray)
}
