/*
 * Shows the saved titles as a poster grid under an overlaid top bar, reading the titles and
 * sign-in state from MyListViewModel. The heading, the sign-in prompt and the empty message are
 * full-width grid items placed before the posters, so they scroll with the list. Opening a poster
 * stashes its Content in PendingDetailCache and then navigates to its detail route. Tab labels
 * become routes through routeForNavLabel, and labels with no route are dropped.
 */
package com.dallevan.app.ui.mylist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.Content
import com.dallevan.app.navigation.MangoRoutes
import com.dallevan.app.navigation.routeForNavLabel
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.detail.PendingDetailCache
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.home.mangoNavItems
import com.dallevan.app.ui.mobile.MobilePoster
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/**
 * My List: the saved titles as posters that open their page, or a word on how to add some. A
 * guest is offered to sign in ([onSignIn]) so that the list is kept with the account.
 */
@Composable
fun MyListScreen(
    onSignIn: () -> Unit,
    onNavigate: (String) -> Unit,
    viewModel: MyListViewModel = viewModel(),
) {
    val titles by viewModel.titles.collectAsStateWithLifecycle()
    val signedIn by viewModel.signedIn.collectAsStateWithLifecycle()
    Box(Modifier.fillMaxSize().background(mangoBackground)) {
        // GridCells.Adaptive fits as many columns as the width allows, each at least posterWidth
        // wide. The top padding of navBarHeight plus 8dp keeps the first row clear of the
        // TopNavBar that is drawn over the grid.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(MangoDimens.posterWidth),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = MangoDimens.screenPaddingHorizontal,
                top = MangoDimens.navBarHeight + 8.dp,
                end = MangoDimens.screenPaddingHorizontal,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(MangoDimens.rowSpacing),
            horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing),
        ) {
            item(key = "title", span = { GridItemSpan(maxLineSpan) }) {
                Text("My List", color = textPrimary, style = MaterialTheme.typography.headlineLarge)
            }
            // signedIn starts as true in the view model, so the prompt is added only once a
            // missing session has actually been reported.
            if (!signedIn) {
                item(key = "sign_in", span = { GridItemSpan(maxLineSpan) }) {
                    Column(
                        Modifier.fillMaxWidth().background(mangoSurface, RoundedCornerShape(MangoDimens.cardCornerRadius)).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text("Sign in to keep My List with your account.", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                        MangoButton(label = "Sign In", icon = Icons.Filled.Person, onClick = onSignIn)
                    }
                }
            }
            // The local copy lets the null check smart-cast. While titles is still null, only the
            // heading shows, with neither the empty message nor any posters.
            val saved = titles
            if (saved != null && saved.isEmpty()) {
                item(key = "empty", span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        "Your list is empty. Add a title with + on its page and it shows here.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(vertical = 24.dp),
                    )
                }
            }
            // Keys join providerId and id, so the same id coming from two providers stays two
            // distinct items. A null list becomes empty and adds nothing.
            items(saved.orEmpty(), key = { "${it.providerId}:${it.id}" }) { content ->
                MobilePoster(content, onClick = { openTitle(content, onNavigate) }, fillWidth = true)
            }
        }
        // Because it comes after the grid in the Box, the bar is drawn on top of it. Passing false
        // gives the solid background, and selectedIndex resolves to 3.
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            selectedIndex = mangoNavItems.indexOf("My List"),
            onNavigate = { label -> routeForNavLabel(label)?.let(onNavigate) },
        )
    }
}

private fun openTitle(content: Content, onNavigate: (String) -> Unit) {
    // A title without a providerId cannot form a detail route, so tapping it does nothing. The
    // stash happens before navigating, so the entry is already cached when the detail route opens.
    val providerId = content.providerId ?: return
    PendingDetailCache.stash(content)
    onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
}
