/*
 * Provides the fixed text and spacing pieces of the home rows settings screen. Each piece is a
 * lambda with a LazyItemScope receiver, so it can be handed to one lazy list item. The Top 10
 * block, the Rows heading and note, and the three 14.dp spacers are separate values, so the screen
 * that uses them decides their order. None of them holds state or reads settings.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/**
 * The Column stacks the label and its description and pads both by 10.dp on each side, while the
 * other pieces here add no horizontal padding.
 */
internal val topTenItem: @Composable LazyItemScope.() -> Unit = { Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
                Text("Top 10", color = textPrimary, style = MaterialTheme.typography.labelLarge)
                Text("Ranked rows sourced from TMDB trending. They always sit at the top of the screen when on.", color = textSecondary, style = MaterialTheme.typography.bodySmall)
            } }

/**
 * gapAfterTopTen, gapBeforeRows and gapAfterRows draw the same 14.dp gap, so changing the spacing
 * means editing all three.
 */
internal val gapAfterTopTen: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(14.dp)) }

/**
 * Uses titleSmall, a step below the titleMedium headings used by the other settings sections.
 */
internal val rowsHeading: @Composable LazyItemScope.() -> Unit = { Text("Rows", color = textPrimary, style = MaterialTheme.typography.titleSmall) }

internal val rowsNote: @Composable LazyItemScope.() -> Unit = { Text("Check the rows you want. Reorder them whichever way you like in the Customize menu.", color = textSecondary, style = MaterialTheme.typography.bodySmall) }

internal val gapBeforeRows: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(14.dp)) }

internal val gapAfterRows: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(14.dp)) }
