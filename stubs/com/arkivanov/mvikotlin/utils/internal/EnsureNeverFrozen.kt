// Stand-in for MVIKotlin 3's ensureNeverFrozen, which 4.x dropped: on the JVM nothing is ever frozen.
package com.arkivanov.mvikotlin.utils.internal

fun Any.ensureNeverFrozen() = Unit
