/*
 * A focusable, clickable Compose box for TV remotes: while focused it scales up, casts a shadow
 * and shows a border, and it can scroll itself into view. Focus flows from one interaction source
 * into three animated values that the graphics layer and border read. When onLongClick is given, a
 * preview key handler takes the confirm keys: KeyDown starts a timed coroutine, and KeyUp uses
 * state shared with that coroutine to choose between a click and a long-press release.
 * combinedClickable handles all other activation and tracks focus.
 */
package com.dallevan.app.ui.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.audio.LocalUiSoundPlayer
import com.dallevan.app.ui.theme.focusBorder
import com.dallevan.app.ui.theme.MangoMotion

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * How long, in milliseconds, a confirm key must stay down before onLongClick fires; a release
 * before then counts as a click.
 */
private const val LongPressTimeoutMs = 500L

@Composable
fun TvFocusSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onLongClickKeyReleased: ((FocusRequester) -> Unit)? = null,
    sound: ClickSound = ClickSound.DEFAULT,
    shape: Shape = RoundedCornerShape(10.dp),
    focusScale: Float = 1.08f,
    focusElevation: Float = 18f,
    unfocusedColor: Color = Color.Transparent,
    brush: Brush? = null,
    focusRequester: FocusRequester? = null,
    focusUp: FocusRequester? = null,
    focusDown: FocusRequester? = null,
    focusLeft: FocusRequester? = null,
    focusRight: FocusRequester? = null,
    bringIntoViewOnFocus: Boolean = true,
    onFocusChanged: (Boolean) -> Unit = {},
    keepBorderWhenUnfocused: Boolean = false,
    /** A selected surface keeps its border when it has no focus. */
    selected: Boolean = false,
    focusBorderColor: Color = focusBorder,
    focusBorderSpec: AnimationSpec<Float> = MangoMotion.focusTween,
    content: @Composable BoxScope.() -> Unit,
) {
    // The same source goes to combinedClickable, so isFocused follows that element's focus and
    // drives the animations and the LaunchedEffect below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    val player = LocalUiSoundPlayer.current
    val scope = rememberCoroutineScope()
    // Shared between the coroutine started on KeyDown and the KeyUp branch; a non-null job means
    // the current press began on this surface.
    val longPressJob = remember { mutableStateOf<Job?>(null) }
    val longClickFired = remember { mutableStateOf(false) }
    // Attached only when onLongClick is set, and passed to onLongClickKeyReleased so the caller
    // can return focus here after a long press.
    val selfFocusRequester = remember { FocusRequester() }

    // With the default focusScale the target is 1.08 while focused and 1 otherwise; the value
    // animates between the two.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) focusScale else 1f,
        animationSpec = MangoMotion.focusTween,
        label = "focusScale",
    )
    val elevation by animateFloatAsState(
        targetValue = if (isFocused) focusElevation else 0f,
        animationSpec = MangoMotion.focusTween,
        label = "focusElevation",
    )
    // Stays at 1 while focused, selected or keepBorderWhenUnfocused, and otherwise fades to 0; it
    // uses focusBorderSpec, while scale and elevation use focusTween.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isFocused || keepBorderWhenUnfocused || selected) 1f else 0f,
        animationSpec = focusBorderSpec,
        label = "focusBorder",
    )

    // Restarts on each change of isFocused, including the first composition, where onFocusChanged
    // receives false; a new change cancels a bringIntoView still in progress.
    LaunchedEffect(isFocused) {
        onFocusChanged(isFocused)
        if (isFocused && bringIntoViewOnFocus) {
            bringIntoViewRequester.bringIntoView()
        }
    }

    Box(
        modifier = modifier
            .bringIntoViewRequester(bringIntoViewRequester)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                // The shadow elevation is given in dp and converted to pixels, so the default of
                // 18 lasts at 18 dp on any screen density.
                shadowElevation = elevation.dp.toPx()
                this.shape = shape
                // Not clipping here lets the scaled shadow draw outside the bounds; background and
                // border are clipped later by clip(shape).
                clip = false
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            // handed to onLongClickKeyReleased once a long press has fired
            .then(if (onLongClick != null) Modifier.focusRequester(selfFocusRequester) else Modifier)
            .then(
                if (focusUp != null || focusDown != null || focusLeft != null || focusRight != null) {
                    // Only the directions given are overridden; the rest keep the default focus
                    // search.
                    Modifier.focusProperties {
                        focusUp?.let { up = it }
                        focusDown?.let { down = it }
                        focusLeft?.let { left = it }
                        focusRight?.let { right = it }
                    }
                } else {
                    Modifier
                }
            )
            .clip(shape)
            .then(
                if (brush != null) {
                    // A brush takes precedence, and unfocusedColor is used whether or not the
                    // surface has focus.
                    Modifier.background(brush)
                } else {
                    Modifier.background(unfocusedColor)
                },
            )
            .border(
                BorderStroke(2.dp, focusBorderColor.copy(alpha = borderAlpha)),
                shape,
            )
            .then(
                if (onLongClick != null) {
                    // Preview handlers run before combinedClickable sees the key, and returning
                    // true for the three confirm keys keeps it from handling them, so clicks from
                    // these keys come only from this block.
                    Modifier.onPreviewKeyEvent { event ->
                        if (
                            event.key == Key.DirectionCenter ||
                            event.key == Key.Enter ||
                            event.key == Key.NumPadEnter
                        ) {
                            when (event.type) {
                                KeyEventType.KeyDown -> {
                                    // Auto-repeat sends further KeyDowns with repeatCount above 0;
                                    // they are consumed without restarting the timer, so the 500
                                    // ms run from the first press.
                                    if (event.nativeKeyEvent.repeatCount == 0) {
                                        // Clears any timer left from an earlier press before a new
                                        // one starts.
                                        longPressJob.value?.cancel()
                                        longClickFired.value = false
                                        longPressJob.value = scope.launch {
                                            delay(LongPressTimeoutMs)
                                            // The flag is set before the callback so that the
                                            // release which follows is reported as the end of a
                                            // long press, not as a click.
                                            longClickFired.value = true
                                            onLongClick()
                                        }
                                    }
                                    true
                                }
                                KeyEventType.KeyUp -> {
                                    // Only a press that began here has a job; a release that
                                    // follows focus here from a long press elsewhere is no click.
                                    val pressedHere = longPressJob.value != null
                                    // Releasing before the delay cancels the timer, so onLongClick
                                    // never runs for that press.
                                    longPressJob.value?.cancel()
                                    longPressJob.value = null
                                    // Held 700 ms: the job has fired, so onLongClickKeyReleased
                                    // runs and there is no click. Held 200 ms: the job was
                                    // cancelled with the flag false, and pressedHere is true, so
                                    // the sound plays and onClick runs.
                                    if (longClickFired.value) {
                                        longClickFired.value = false
                                        onLongClickKeyReleased?.invoke(selfFocusRequester)
                                    } else if (pressedHere) {
                                        when (sound) {
                                            ClickSound.DEFAULT -> player?.playClick()
                                            ClickSound.BACK -> player?.playBack()
                                            ClickSound.NONE -> Unit
                                        }
                                        onClick()
                                    }
                                    true
                                }
                                else -> true
                            }
                        } else {
                            // All other keys, such as the arrows, go on to focus navigation and
                            // other handlers.
                            false
                        }
                    }
                } else {
                    Modifier
                },
            )
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onLongClick = onLongClick,
                onClick = {
                    when (sound) {
                        // Same sound choice as the key path; when there is no player, no sound
                        // plays and onClick still runs.
                        ClickSound.DEFAULT -> player?.playClick()
                        ClickSound.BACK -> player?.playBack()
                        ClickSound.NONE -> Unit
                    }
                    onClick()
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Content is laid out in BoxScope at the top start, inside the clipped, bordered surface.
        content()
    }
}
