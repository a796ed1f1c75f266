/*
 * Shared focus animation timing, plus two scroll policies for when a focused child asks to be
 * brought into view: one never scrolls, and the other keeps an edge margin.
 */
package com.dallevan.app.ui.theme

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec

/** Shared animation timings and scroll-into-view behaviour for focusable surfaces. */
@OptIn(ExperimentalFoundationApi::class)
object MangoMotion {
    val focusTween: AnimationSpec<Float> = tween(durationMillis = 150)

    /** Leaves the list where it is when a child asks to be brought into view. */
    val disabledBringIntoViewSpec: BringIntoViewSpec = object : BringIntoViewSpec {
        override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
    }

    /** Scrolls only as far as keeps the child [edgePx] inside the container's edges. */
    fun edgeSafeBringIntoViewSpec(edgePx: Float): BringIntoViewSpec = object : BringIntoViewSpec {
        override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
            val leading = offset - edgePx
            val trailing = offset + size + edgePx - containerSize
            return when {
                leading < 0f -> leading
                // Scrolls the smaller distance. Example: offset 100, size 50, container 120 and
                // edge 10 give leading 90 and trailing 40, so it scrolls 40. A child larger than
                // the container keeps its leading edge edgePx inside.
                trailing > 0f -> minOf(trailing, leading)
                else -> 0f
            }
        }
    }
}
