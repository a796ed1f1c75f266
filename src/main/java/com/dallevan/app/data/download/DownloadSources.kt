package com.dallevan.app.data.download

import com.dallevan.app.data.model.Stream
import java.net.URI
import java.net.URLDecoder

/**
 * Null means not downloadable: blank URL, any ytId, unparsable URI, non-https scheme, no host, or
 * a path ending in a streaming manifest.
 */
fun downloadInfo(stream: Stream): DownloadInfo? {
    val s = stream.url?.trim().orEmpty()
    if (s.isEmpty()) return null
    if (stream.ytId != null) return null                  // YouTube streams never download
    // A malformed URL yields null instead of throwing.
    val uri = runCatching { URI(s) }.getOrNull() ?: return null
    if (!"https".equals(uri.scheme, ignoreCase = true)) return null
    if (uri.host.isNullOrEmpty()) return null
    val path = uri.path.orEmpty()
    if (STREAMING_MANIFEST.containsMatchIn(path)) return null   // .m3u8 / .mpd are playlists, not files
    return DownloadInfo(url = s, filename = suggestedFilename(stream.releaseTitle, path))
}

private val STREAMING_MANIFEST = Regex("\\.(m3u8|mpd)$", RegexOption.IGNORE_CASE)
private val VIDEO_EXTENSION = Regex("\\.(mp4|mkv|m4v|mov|avi|webm|ts)$", RegexOption.IGNORE_CASE)
private val RECORDING_TAG = Regex("^(cam|hdcam|ts|hdts|telesync)$", RegexOption.IGNORE_CASE)

/** Builds a filesystem-safe name from releaseTitle; when it has no video extension, the extension
 *  at the end of the URL-decoded path is appended. */
fun suggestedFilename(releaseTitle: String, path: String): String {
    // Control characters (code below 32) become spaces so the whitespace collapse below removes
    // them.
    var base = releaseTitle.map { if (it.code < 32) ' ' else it }.joinToString("")
    base = base.replace(Regex("[\\\\/:*?\"<>|]"), " ")
    // Leading dots are stripped. The second trim removes a space the 120-character cut can leave
    // at the end.
    base = base.replace(Regex("\\s+"), " ").trim().trimStart('.').take(120).trim()
    if (base.isEmpty()) base = "video"
    if (VIDEO_EXTENSION.containsMatchIn(base)) return base
    // If decoding fails, the raw path is searched. With no video extension at the end, the name
    // gets no extension.
    val decoded = runCatching { URLDecoder.decode(path, "UTF-8") }.getOrDefault(path)
    val ext = VIDEO_EXTENSION.find(decoded)?.value.orEmpty()
    return base + ext
}

/** The downloadable streams, deduped by URL, best first. */
fun downloadOptions(streams: List<Stream>): List<DownloadOption> {
    val seen = HashSet<String>()
    // In each sort key false orders before true. Uncached debrid and recording tags such as cam or
    // ts go last, lower tier ordinals first, unknown size last. The sort is stable, so full ties
    // keep input order.
    return streams.mapNotNull { stream ->
        val info = downloadInfo(stream) ?: return@mapNotNull null
        // Only the first stream with a given trimmed URL is kept.
        if (!seen.add(info.url)) return@mapNotNull null
        DownloadOption(stream, info)
    }.sortedWith(
        compareBy<DownloadOption> { it.stream.debrid?.cached == false }   // uncached debrid last
            .thenBy { RECORDING_TAG.matches(it.stream.sourceTag.orEmpty()) }
            .thenBy { it.stream.resolutionTier.ordinal }                  // then by resolution tier
            .thenBy { it.stream.sizeBytes ?: Long.MAX_VALUE },
    )
}
