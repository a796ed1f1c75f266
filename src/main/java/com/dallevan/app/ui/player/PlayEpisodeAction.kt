/*
 * Adapts the view model's playEpisode into a callback that takes a season index and an episode
 * index.
 */
package com.dallevan.app.ui.player

internal class PlayEpisodeAction(
    private val viewModel: PlayerViewModel
) : Function2<Int, Int, Unit> {
    override fun invoke(seasonIndex: Int, episodeIndex: Int) {
        viewModel.playEpisode(seasonIndex, episodeIndex)
    }
}
