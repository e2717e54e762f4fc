/*
 * An author's id and name, Serializable like the ArticleUi holding it.
 */
package com.jaltevio.domain.model

import java.io.Serializable

data class Author(
    val id: String,
    val name: String,
) : Serializable
