package com.dallevan.app.ui.components

/** The UI sound a surface plays when clicked. */
enum class ClickSound { DEFAULT, BACK, NONE }
