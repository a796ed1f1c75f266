package com.dallevan.app.data.recommend

/** The user's verdict on a title: "Like" or "Not for me". */
enum class Feedback { LIKE, DISLIKE }

/** How many titles the user liked and marked Not for me. */
data class RecommendationSummary(val likes: Int, val dislikes: Int)
