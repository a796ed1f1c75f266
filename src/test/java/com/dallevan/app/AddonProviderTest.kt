/*
 * Installs the stub addon through AppRule and takes the one provider the ProviderRegistry then
 * holds. It checks how that provider turns the stub's answers into the app's models: catalog pages
 * narrowed by genre, search and skip, a series' seasons and episodes, and stream entries. Each
 * stream's quality, size, debrid state and health are read out of its text. Every test starts from
 * a new App, so the registry holds no provider until provider() installs one.
 */
package com.dallevan.app

import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.DebridState
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.SourceHealth
import com.dallevan.app.data.provider.ProviderRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The provider an installed addon becomes, reading the stub addon's answers. */
@RunWith(RobolectricTestRunner::class)
class AddonProviderTest {
    @get:Rule val app = AppRule()

    /**
     * single() throws unless exactly one provider is active. The series test calls this twice, so
     * installing the same manifest again must still leave only one provider.
     */
    private fun provider() = runBlocking {
        app.installAddon()
        ProviderRegistry.activeProviders().single()
    }

    /**
     * The first page holds four movies, skip = 4 returns the remaining two, a genre keeps only the
     * matching titles, and the lower-case query still finds its title.
     */
    @Test fun readsCatalogPagesWithGenreSearchAndSkip() = runBlocking {
        val provider = provider()
        assertEquals(listOf("Popular Movies", "Top Rated Movies", "Popular Series"), provider.catalogs.map { it.name })
        val movies = provider.catalogs.first()
        assertEquals(listOf("Action", "Comedy", "Documentary", "Drama", "Romance", "Sci-Fi", "Western"), movies.genres)

        val first = provider.getCatalog(movies)
        assertEquals(listOf("Harbour Lights", "Static Orbit", "The Quiet Fork", "Deep Meridian"), first.map { it.title })
        assertEquals(listOf("Copper Run", "Paper Comets"), provider.getCatalog(movies, skip = 4).map { it.title })
        assertEquals(listOf("Harbour Lights", "Paper Comets"), provider.getCatalog(movies, genre = "Romance").map { it.title })
        assertEquals(listOf("Static Orbit"), provider.getCatalog(movies, search = "orbit").map { it.title })

        val harbour = first.first()
        assertEquals(ContentType.MOVIE, harbour.type)
        assertEquals(provider.id, harbour.providerId)
        assertEquals(2021, harbour.year)
        // A delta of 0.0 means the parsed rating must equal 7.9 exactly.
        assertEquals(7.9, harbour.rating!!, 0.0)
    }

    @Test fun readsASeriesMetaIntoSeasonsAndEpisodes() = runBlocking {
        val show = provider().getMeta(ContentType.TV_SHOW, "ss-201")
        assertEquals("Northern Signal", show.title)
        assertEquals(2022, show.year)
        assertEquals(52, show.runtimeMinutes)
        assertEquals("Hal Ekberg", show.director)
        assertEquals(listOf("Saga Lind", "Omar Reyes", "Tove Berg"), show.cast.map { it.name })
        assertEquals(listOf("Season 1", "Season 2"), show.seasons.map { it.name })
        assertEquals(listOf("Static", "Carrier Wave"), show.seasons.first().episodes.map { it.title })
        // A movie's runtime comes from its own meta, read through a second provider() call.
        assertEquals(126, provider().getMeta(ContentType.MOVIE, "sm-102").runtimeMinutes)
    }

    @Test fun readsQualitySizeSeedersAndDebridFromTheStreamText() = runBlocking {
        val provider = provider()
        val streams = provider.getStreams(ContentType.MOVIE, "sm-101", null, null)
        assertEquals(listOf(ResolutionTier.UHD_4K, ResolutionTier.FHD_1080P, ResolutionTier.HD_720P, ResolutionTier.FHD_1080P),
            streams.map { it.resolutionTier })

        // List destructuring calls component1 to component4, which throws if getStreams returned
        // fewer than four streams.
        val (uhd, fhd, hd, torrent) = streams
        assertEquals("Harbour.Lights.2021.2160p.WEB-DL.DV.HDR.DDP5.1.Atmos.x265", uhd.releaseTitle)
        assertEquals("4K", uhd.qualityBadge)
        // Sizes use decimal units: 18.4 GB is 18.4 × 1,000,000,000 = 18,400,000,000 bytes, and the
        // label gives the value back with one decimal.
        assertEquals(18_400_000_000L, uhd.sizeBytes)
        assertEquals("18.4 GB", uhd.sizeLabel)
        // The debrid service's short tag and whether the file is already cached both come from the
        // stream entry.
        assertEquals(DebridState("RD", cached = true), uhd.debrid)
        assertEquals("WEB-DL", uhd.sourceTag)
        assertEquals("HEVC", uhd.codec)
        assertEquals("Atmos", uhd.audioTag)
        assertEquals(SourceHealth.VERY_HIGH, uhd.sourceHealth)
        assertEquals("Sample", uhd.providerLabel)

        assertNull(fhd.debrid)
        assertEquals(SourceHealth.HIGH, fhd.sourceHealth)
        assertEquals(DebridState("TB", cached = false), hd.debrid)
        assertEquals(900_000_000L, hd.sizeBytes)
        assertEquals(SourceHealth.LOW, hd.sourceHealth)
        // A source given only as a torrent has a null url.
        assertNull("a torrent-only source has no link", torrent.url)

        // Season 2, episode 1 of the series has exactly one stream.
        val episode = provider.getStreams(ContentType.TV_SHOW, "ss-201", 2, 1).single()
        assertEquals(DebridState("RD", cached = false), episode.debrid)
        assertEquals("Northern.Signal.S02E01.2160p.WEB-DL.HDR.x265", episode.releaseTitle)
        // The last stream listed for the second movie carries the HDCAM source tag.
        assertEquals("HDCAM", provider.getStreams(ContentType.MOVIE, "sm-102", null, null).last().sourceTag)
    }
}
