/*
 * Builds the welcome screen of the startup flow. A cropped hero image fills the screen, with a
 * horizontal background-colour fade drawn over it so the text on the left stays readable. A
 * scrollable column shows the logo, a headline, a tagline and two or three action buttons. Two
 * remembered focus requesters link the buttons for key navigation, and a one-time effect puts
 * first focus on Log In.
 */
package com.dallevan.app.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dallevan.app.R
import com.dallevan.app.ui.components.ArcLogo
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.components.MangoButtonStyle
import com.dallevan.app.ui.mobile.MobileMetrics
import com.dallevan.app.ui.theme.arcBrandGradient
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.MangoDimens

/**
 * Welcome screen of the startup flow:
 * - Log In (primary)
 * - Sign Up (secondary)
 * - Browse without an account (only when [onBrowseAsGuest] is given)
 *
 * First focus is Log In.
 */
@Composable
fun AuthStartScreen(
    onSignIn: () -> Unit,
    onCreateAccount: () -> Unit,
    onBrowseAsGuest: (() -> Unit)? = null,
) {
    // Read once per composition. It only picks the alpha values of the hero fade below.
    val isCompact = MobileMetrics.isCompact
    // Remembered so the same requesters survive recomposition. The buttons below hold these
    // references to move focus between each other.
    val logInFocusRequester = remember { FocusRequester() }
    val signUpFocusRequester = remember { FocusRequester() }

    // The Unit key means this runs once, when the screen first enters composition. runCatching
    // swallows any failure from requestFocus, such as the requester not yet being attached. In
    // that case the screen simply starts with no focused button instead of crashing.
    LaunchedEffect(Unit) {
        runCatching { logInFocusRequester.requestFocus() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(mangoBackground),
    ) {
        // Crop plus CenterEnd alignment fills the screen and keeps the right side of the picture,
        // which is the side the fade leaves most visible.
        Image(
            painter = painterResource(id = R.drawable.auth_hero_living_room),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // drawWithCache rebuilds this brush only when the draw size changes, not on
                    // every frame. Example with a width of 1000px: on a wide screen the overlay is
                    // fully opaque up to x=500, then thins to alpha 0.5 at x=750 and to 0 at the
                    // right edge. On a compact screen it runs from opaque at x=0 to 0.88 at x=500
                    // and stays at 0.88, so the image is mostly covered.
                    val heroFadeBrush =
                        Brush.horizontalGradient(
                            0f to mangoBackground,
                            0.5f to mangoBackground.copy(alpha = if (isCompact) 0.88f else 1f),
                            1f to mangoBackground.copy(alpha = if (isCompact) 0.88f else 0f),
                            startX = 0f,
                            endX = size.width,
                        )
                    // The image is drawn first and the gradient rectangle is drawn over it.
                    // Reversing these two calls would hide the fade.
                    onDrawWithContent {
                        drawContent()
                        drawRect(brush = heroFadeBrush)
                    }
                },
            contentScale = ContentScale.Crop,
            alignment = Alignment.CenterEnd,
        )

        // Used only to read maxHeight for the column's minimum height.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // heightIn comes after verticalScroll, so the column is at least one viewport tall.
            // That lets Arrangement.Center centre short content vertically, while taller content
            // scrolls. Because padding comes after heightIn, the padding is counted inside that
            // minimum height. widthIn then caps the content inside the padding at 400dp.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(
                        horizontal = MangoDimens.screenPaddingHorizontal,
                        vertical = 24.dp,
                    )
                    .widthIn(max = 400.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                ArcLogo(fontSize = 32.sp)

                Spacer(Modifier.height(40.dp))

                // The color applies to the first line only. The gradient span paints "Your Way"
                // with the brand brush instead.
                Text(
                    text = buildAnnotatedString {
                        append("Your Entertainment,\n")
                        withStyle(SpanStyle(brush = arcBrandGradient)) {
                            append("Your Way")
                        }
                    },
                    color = textPrimary,
                    style = MaterialTheme.typography.displayMedium,
                )

                Spacer(Modifier.height(20.dp))

                Text(
                    text = "Stream the latest movies, TV shows and more. Create an account to get the full experience.",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )

                Spacer(Modifier.height(40.dp))

                // Pressing down from Log In is sent explicitly to Sign Up.
                MangoButton(
                    label = "Log In",
                    icon = Icons.Filled.Person,
                    onClick = onSignIn,
                    modifier = Modifier.fillMaxWidth(),
                    style = MangoButtonStyle.FILLED,
                    focusRequester = logInFocusRequester,
                    downFocusRequester = signUpFocusRequester,
                    trailingIcon = Icons.Filled.ChevronRight,
                )

                Spacer(Modifier.height(16.dp))

                // Sign Up is passed Log In as its leftFocusRequester.
                MangoButton(
                    label = "Sign Up",
                    icon = Icons.Filled.Add,
                    onClick = onCreateAccount,
                    modifier = Modifier.fillMaxWidth(),
                    style = MangoButtonStyle.GLASS,
                    focusRequester = signUpFocusRequester,
                    leftFocusRequester = logInFocusRequester,
                    trailingIcon = Icons.Filled.ChevronRight,
                )

                // The guest button exists only when a callback is supplied. It has no requester of
                // its own, so no other button names it as a focus target.
                if (onBrowseAsGuest != null) {
                    Spacer(Modifier.height(16.dp))
                    // Its leftFocusRequester points to Sign Up.
                    MangoButton(
                        label = "Browse without an account",
                        icon = Icons.Filled.Search,
                        onClick = onBrowseAsGuest,
                        modifier = Modifier.fillMaxWidth(),
                        style = MangoButtonStyle.GLASS,
                        leftFocusRequester = signUpFocusRequester,
                        trailingIcon = Icons.Filled.ChevronRight,
                    )
                }
            }
        }
    }
}
