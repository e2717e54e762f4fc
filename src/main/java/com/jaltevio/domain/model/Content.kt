/*
 * One block of an article body: a type, its text and an optional url.
 */
package com.jaltevio.domain.model

import content.ContentType
import java.io.Serializable

data class Content(
    val type: ContentType,
    val text: String,
    val url: String? = null,
) : Serializable
