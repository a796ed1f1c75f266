/*
 * Models one row of the home screen; style picks the plain or the continue-watching layout.
 */
package com.dallevan.app.data.model

/** A titled row of titles: one catalog, or the user's Continue Watching. */
data class HomeSection(
    val id: String,
    val title: String,
    val items: List<Content>,
    val style: RowStyle = RowStyle.STANDARD,
)

enum class RowStyle { STANDARD, CONTINUE_WATCHING }
