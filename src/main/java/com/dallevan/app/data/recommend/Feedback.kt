package com.dallevan.app.data.recommend

/** The user's verdict on a title: "Like" or "Not for me". */
enum class Feedback { LIKE, DISLIKE }
