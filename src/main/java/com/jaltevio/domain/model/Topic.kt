/*
 * A topic's id and name, Serializable so it fits in a Bundle.
 */
package com.jaltevio.domain.model

import java.io.Serializable

data class Topic(
    val id: String,
    val name: String,
) : Serializable
