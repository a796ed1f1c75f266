package com.dallevan.app.ui.settings

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.dallevan.app.App
import com.dallevan.app.data.feedback.FeedbackEntry
import com.dallevan.app.data.provider.SavedListItem
import com.dallevan.app.data.recommend.Feedback
import com.dallevan.app.data.recommend.RecommendationSummary
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

enum class RatingTab { LIKED, NOT_FOR_ME }

/** The rated titles by title id, and the saved list whose posters stand in for missing ones. */
class RecommendationsViewModel(application: Application) : AndroidViewModel(application) {
    private val container = getApplication<App>().container

    val ratings: StateFlow<List<FeedbackEntry>> =
        container.feedbackRepository.entries.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val savedList: StateFlow<List<SavedListItem>> =
        container.myListRepository.items.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Takes back these ratings, with those of the same title and verdict from other providers. */
    fun remove(entries: List<FeedbackEntry>) {
        val keys = entries.map { it.contentId to it.feedback }.toSet()
        viewModelScope.launch { container.feedbackRepository.remove(ratings.value.filter { (it.contentId to it.feedback) in keys }) }
    }
}

/** A poster address for a title id, for a rating saved without one. */
fun metahubPoster(id: String): String = "https://images.metahub.space/poster/medium/$id/img"

/** A rounded pill button of the recommendations panel. */
@Composable
internal fun RecsPill(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    onFocus: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
) {
    TvFocusSurface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        focusScale = 1.04f,
        unfocusedColor = if (selected) arcAccent else mangoSurfaceHigh,
        focusRequester = focusRequester,
        focusUp = upFocusRequester,
        focusLeft = leftFocusRequester,
        onFocusChanged = { if (it) onFocus?.invoke() },
    ) {
        Text(
            text,
            color = if (selected) mangoBackground else textPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}

/**
 * Text that takes focus, so a remote can reach and scroll to it; [requester] focuses it. Text
 * without a colour of its own reads in the secondary colour.
 */
@Composable
internal fun ReadBlock(requester: FocusRequester, content: @Composable () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .clip(RoundedCornerShape(MangoDimens.cardCornerRadius))
            .background(if (focused) mangoSurfaceHigh else mangoSurface)
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .padding(12.dp),
    ) { CompositionLocalProvider(LocalContentColor provides textSecondary, content = content) }
}

/** A rated title's poster with its verdict; [onClick] takes the rating back. */
@Composable
internal fun RatedPoster(
    id: String,
    fb: FeedbackEntry,
    posterUrl: String,
    liked: Boolean,
    leftFocusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    TvFocusSurface(onClick = onClick, modifier = Modifier.width(120.dp), focusLeft = leftFocusRequester) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Box {
                AsyncImage(
                    model = rememberOpaqueImageRequest(posterUrl),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(MangoDimens.cardCornerRadius)).background(mangoSurface),
                )
                Icon(
                    if (liked) Icons.Rounded.ThumbUp else Icons.Rounded.ThumbDown,
                    contentDescription = if (liked) "Liked" else "Not for me",
                    tint = textPrimary,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).background(if (liked) arcAccent else errorCoral, CircleShape).padding(5.dp).size(14.dp),
                )
            }
            Text(fb.title.ifBlank { id }, color = textSecondary, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The Recommendations panel: the tab pills, the rated posters of the chosen tab and the reset. */
@Composable
fun ColumnScope.RecommendationsSettingsContent(
    contentFocusRequester: FocusRequester,
    sidebarFocusRequester: FocusRequester,
    viewModel: RecommendationsViewModel = viewModel(),
) {
    val ratings by viewModel.ratings.collectAsStateWithLifecycle()
    val savedList by viewModel.savedList.collectAsStateWithLifecycle()
    val tab = remember { mutableStateOf(RatingTab.LIKED) }
    val confirming = remember { mutableStateOf(false) }
    val resetRequester = remember { FocusRequester() }
    val liked = ratings.filter { it.feedback == Feedback.LIKE }.associateBy { it.contentId }.entries.toList()
    val disliked = ratings.filter { it.feedback == Feedback.DISLIKE }.associateBy { it.contentId }.entries.toList()
    LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item(key = "intro") {
            ReadBlock(contentFocusRequester) {
                Text("Your Like and Not for me ratings steer the titles picked for you.", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
        item(key = "tabs") { RecommendationsPillRow(RecommendationSummary(liked.size, disliked.size), contentFocusRequester, sidebarFocusRequester, tab) }
        ratedItemsSection(if (tab.value == RatingTab.LIKED) liked else disliked, tab, savedList, sidebarFocusRequester) { _, fb -> viewModel.remove(listOf(fb)) }
        item(key = "reset") {
            RecommendationsPanelItem(resetRequester, liked.size + disliked.size, confirming, { entries -> viewModel.remove(entries.map { it.value }) }, liked, disliked)
        }
    }
}
