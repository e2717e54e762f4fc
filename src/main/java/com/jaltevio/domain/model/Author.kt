package com.jaltevio.domain.model

data class Author(
    val id: String,
    val name: String,
)
