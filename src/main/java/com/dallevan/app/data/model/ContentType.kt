package com.dallevan.app.data.model

/** Routes carry the enum's name. */
enum class ContentType { MOVIE, TV_SHOW }
