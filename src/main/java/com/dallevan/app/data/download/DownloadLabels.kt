package com.dallevan.app.data.download

import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.Stream
import kotlin.text.Regex
import kotlin.text.RegexOption

/** The parsed source tag's human label — "Blu-ray" / "WEB-DL" etc — for the release row. */
fun sourceLabel(stream: Stream): String {
    val text = "${stream.releaseTitle} ${stream.sourceTag ?: ""}"
    val isUhd = stream.resolutionTier == ResolutionTier.UHD_4K
    // Order matters: the first match wins, so a REMUX title that also says Blu-ray is labelled
    // REMUX, and WEB outranks HDTV.
    return when {
        REMUX.containsMatchIn(text) -> (if (isUhd) "UHD " else "") + "Blu-ray REMUX"
        BLURAY.containsMatchIn(text) -> (if (isUhd) "UHD " else "") + "Blu-ray"
        WEB.containsMatchIn(text) -> (if (isUhd) "4K " else "") + "WEB-DL"
        HDTV.containsMatchIn(text) -> "HDTV"
        DVD.containsMatchIn(text) -> "DVD"
        CAMERA.containsMatchIn(text) -> "Camera recording"
        else -> stream.qualityBadge
    }
}

/** HDR format label — "Dolby Vision" / "HDR" — or null for SDR. */
fun hdrLabel(stream: Stream): String? = when {
    // Dolby Vision is checked first, so a title carrying both tags is labelled Dolby Vision.
    DOLBY_VISION.containsMatchIn(stream.releaseTitle) -> "Dolby Vision"
    HDR.containsMatchIn(stream.releaseTitle) -> "HDR"
    else -> null
}

/** A sanity threshold: a 4K/1080p file under this (in bytes, ≈150 MB) is probably a fake/fragment. */
const val UNUSUALLY_SMALL_BYTES = 150_000_000L

/** True when the file is implausibly small for its resolution and might be a fake or fragment. */
fun isUnusuallySmall(stream: Stream): Boolean {
    // With an unknown size the file is never flagged.
    val size = stream.sizeBytes ?: return false
    // For example, a 120,000,000-byte 1080p file is flagged, while a 720p file of any size is not.
    return (stream.resolutionTier == ResolutionTier.UHD_4K || stream.resolutionTier == ResolutionTier.FHD_1080P) &&
        size < UNUSUALLY_SMALL_BYTES
}

/** Which quality filters are worth showing — only tiers the current results actually contain. */
fun qualityFilters(options: List<DownloadOption>): List<ResolutionTier> =
    ResolutionTier.entries.filter { tier -> options.any { it.stream.resolutionTier == tier } }

/** Filters [options] by an optional resolution tier and a cached-only toggle. */
fun filterOptions(options: List<DownloadOption>, tier: ResolutionTier?, cachedOnly: Boolean): List<DownloadOption> =
    options.filter { option ->
        (tier == null || option.stream.resolutionTier == tier) &&
            (!cachedOnly || option.stream.debrid?.cached == true)
    }

private val REMUX = Regex("remux", RegexOption.IGNORE_CASE)
private val BLURAY = Regex("blu-?ray|bdrip|brrip|\\bbd(?:25|50)?\\b", RegexOption.IGNORE_CASE)
private val WEB = Regex("web-?dl|web-?rip|\\bweb\\b", RegexOption.IGNORE_CASE)
private val HDTV = Regex("hdtv", RegexOption.IGNORE_CASE)
private val DVD = Regex("dvd", RegexOption.IGNORE_CASE)
/**
 * Word boundaries keep short tags like "ts" from matching inside longer words.
 */
private val CAMERA = Regex("\\b(?:cam|hdcam|ts|hdts|telesync)\\b", RegexOption.IGNORE_CASE)
private val DOLBY_VISION = Regex("dolby[ ._-]?vision|\\bdovi\\b|\\bDV\\b", RegexOption.IGNORE_CASE)
private val HDR = Regex("\\bhdr(?:10\\+?)?\\b", RegexOption.IGNORE_CASE)
