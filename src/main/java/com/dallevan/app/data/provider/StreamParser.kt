/*
 * Builds a Stream model from one stream object of an addon answer. An entry with none of url, ytId
 * or infoHash is dropped. For the rest, the name, the title and the behaviorHints filename are
 * joined into one text that the regexes scan for resolution, size, seeders, debrid tag, source,
 * codec and audio. Each list of regexes is tried in order and the first match wins, so the more
 * specific patterns sit ahead of the broader ones.
 */
package com.dallevan.app.data.provider

import com.dallevan.app.data.model.DebridState
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.SourceHealth
import com.dallevan.app.data.model.Stream
import java.security.MessageDigest
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Reads an addon's stream entry. Addons describe a source in free text: its `name` (the addon's
 * label, often with a debrid tag such as "[RD+]" and the quality) and its `title` (the release
 * name, then a line of seeders, size and origin). The derived fields come from that text and the
 * `behaviorHints`.
 */
internal object StreamParser {
    /**
     * parse tests the tiers from the highest down, so text naming both 2160p and 1080p counts as
     * 4K.
     */
    private val UHD = Regex("\\b(2160p|4k|uhd)\\b", RegexOption.IGNORE_CASE)
    private val FHD = Regex("\\b1080[pi]\\b", RegexOption.IGNORE_CASE)
    private val HD = Regex("\\b720p\\b", RegexOption.IGNORE_CASE)
    private val OTHER_QUALITY = Regex("\\b(480p|576p|360p|SD|DVD)\\b", RegexOption.IGNORE_CASE)
    /**
     * Accepts a comma decimal such as "1,4 GB" and the binary unit spellings, which bytesOf treats
     * as decimal.
     */
    private val SIZE = Regex("(\\d+(?:[.,]\\d+)?)\\s*(TB|GB|MB|KB|TiB|GiB|MiB|KiB)\\b", RegexOption.IGNORE_CASE)
    /**
     * Matches the person emoji, "seeders" or "seeds", each optionally followed by a colon, and
     * then a count.
     */
    private val SEEDERS = Regex("(?:👤|seeders?:?|seeds?:?)\\s*(\\d+)", RegexOption.IGNORE_CASE)
    /**
     * Group 1 is the service code and group 2 the marker. Only "+" counts as cached, so "[RD
     * download]" gives service RD, not cached.
     */
    private val DEBRID = Regex("\\[(RD|TB|AD|PM|DL|OC)(\\+| download|⏳)?\\]", RegexOption.IGNORE_CASE)
    private val SOURCE = Regex(
        "\\b(REMUX|BluRay|Blu-Ray|BDRip|BRRip|WEB-DL|WEBDL|WEBRip|WEB|HDTV|DVDRip|HDRip|HDCAM|CAM|HDTS|TS|TELESYNC)\\b",
        RegexOption.IGNORE_CASE,
    )
    /**
     * The first match wins, so a text naming two codecs reports the earlier one in this list.
     */
    private val CODECS = listOf(
        Regex("\\b(x265|h\\.?265|hevc)\\b", RegexOption.IGNORE_CASE) to "HEVC",
        Regex("\\b(x264|h\\.?264|avc)\\b", RegexOption.IGNORE_CASE) to "H.264",
        Regex("\\bav1\\b", RegexOption.IGNORE_CASE) to "AV1",
    )
    /**
     * Order matters here. DTS-HD must come before plain DTS, and DD+ before DD, because the
     * broader pattern also matches the richer tag's text ("DTS" in "DTS-HD", "DD" in "DD+").
     */
    private val AUDIO = listOf(
        Regex("atmos", RegexOption.IGNORE_CASE) to "Atmos",
        Regex("truehd", RegexOption.IGNORE_CASE) to "TrueHD",
        Regex("dts-?hd|dts-?x", RegexOption.IGNORE_CASE) to "DTS-HD",
        Regex("\\bdts\\b", RegexOption.IGNORE_CASE) to "DTS",
        Regex("\\b(ddp|dd\\+|e-?ac-?3)", RegexOption.IGNORE_CASE) to "DD+",
        Regex("\\b(dd|ac-?3)(5\\.1|2\\.0)?\\b", RegexOption.IGNORE_CASE) to "DD",
        Regex("\\baac", RegexOption.IGNORE_CASE) to "AAC",
    )

    fun parse(json: JsonObject, providerName: String): Stream? {
        val url = json.string("url")
        val ytId = json.string("ytId")
        val infoHash = json.string("infoHash")
        // Without a URL, a YouTube id or an info hash there is nothing to play, so no stream is
        // made.
        if (url == null && ytId == null && infoHash == null) return null
        val hints = json["behaviorHints"] as? JsonObject
        val name = json.string("name").orEmpty()
        val title = json.string("title") ?: json.string("description") ?: ""
        val filename = hints?.string("filename")
        // The release title is the first non-blank line of the title, else the filename, else the
        // name, else the provider's name.
        val releaseTitle = title.lineSequence().firstOrNull { it.isNotBlank() }?.trim()
            ?: filename ?: name.ifBlank { providerName }
        // Scanning one text over all three fields means a quality named only in the filename still
        // counts.
        val text = "$name\n$title\n${filename.orEmpty()}"

        val tier = when {
            UHD.containsMatchIn(text) -> ResolutionTier.UHD_4K
            FHD.containsMatchIn(text) -> ResolutionTier.FHD_1080P
            HD.containsMatchIn(text) -> ResolutionTier.HD_720P
            else -> ResolutionTier.OTHER
        }
        // behaviorHints.videoSize, in bytes, wins over a size found in the text.
        val sizeBytes = (hints?.get("videoSize") as? JsonPrimitive)?.longOrNull ?: SIZE.find(text)?.let(::bytesOf)
        val seeders = SEEDERS.find(text)?.groupValues?.get(1)?.toIntOrNull()
        val debrid = DEBRID.find(text)?.let { match ->
            DebridState(service = match.groupValues[1].uppercase(Locale.ROOT), cached = match.groupValues[2] == "+")
        }
        val fileIdx = (json["fileIdx"] as? JsonPrimitive)?.intOrNull
        // The id hashes the url, else the ytId, else the info hash with the file index (0 when
        // absent). Different files of one torrent therefore get different ids, and the same source
        // from two addons gets one id. The provider label is the name's first line with any debrid
        // tag removed, or the provider's name when nothing remains.
        return Stream(
            id = shortHash(url ?: ytId ?: "$infoHash:${fileIdx ?: 0}"),
            url = url,
            ytId = ytId,
            infoHash = infoHash?.lowercase(Locale.ROOT),
            fileIdx = fileIdx,
            releaseTitle = releaseTitle,
            providerLabel = name.lineSequence().firstOrNull()?.let { DEBRID.replace(it, "").trim() }
                ?.takeIf { it.isNotEmpty() } ?: providerName,
            resolutionTier = tier,
            qualityBadge = when (tier) {
                ResolutionTier.UHD_4K -> "4K"
                ResolutionTier.FHD_1080P -> "1080p"
                ResolutionTier.HD_720P -> "720p"
                // For example, "480P" is upper-cased and its P lowered, giving "480p", and "dvd"
                // becomes "DVD". With no match the badge is "SD".
                ResolutionTier.OTHER -> OTHER_QUALITY.find(text)?.value?.uppercase(Locale.ROOT)?.replace("P", "p") ?: "SD"
            },
            sizeBytes = sizeBytes,
            sizeLabel = sizeBytes?.let(::sizeLabel),
            sourceTag = SOURCE.find(releaseTitle)?.value ?: SOURCE.find(text)?.value,
            codec = CODECS.firstOrNull { it.first.containsMatchIn(text) }?.second,
            audioTag = AUDIO.firstOrNull { it.first.containsMatchIn(text) }?.second,
            seedersLabel = seeders?.toString(),
            sourceHealth = seeders?.let(::healthOf),
            debrid = debrid,
        )
    }

    /**
     * For example, 45 seeders gives HIGH and 9 gives LOW.
     */
    fun healthOf(seeders: Int): SourceHealth = when {
        seeders >= 100 -> SourceHealth.VERY_HIGH
        seeders >= 30 -> SourceHealth.HIGH
        seeders >= 10 -> SourceHealth.GOOD
        else -> SourceHealth.LOW
    }

    private fun bytesOf(match: MatchResult): Long {
        val number = match.groupValues[1].replace(',', '.').toDouble()
        val unit = when (match.groupValues[2].uppercase(Locale.ROOT).replace("I", "")) {
            "TB" -> 1e12
            "GB" -> 1e9
            "MB" -> 1e6
            else -> 1e3
        }
        // The fraction of a byte is truncated.
        return (number * unit).toLong()
    }

    fun sizeLabel(bytes: Long): String = when {
        // 1_500_000_000 gives "1.5 GB" and 850_000_000 gives "850 MB". Anything under 1 MB gives
        // "0 MB".
        bytes >= 1_000_000_000L -> String.format(Locale.ROOT, "%.1f GB", bytes / 1e9)
        else -> String.format(Locale.ROOT, "%d MB", bytes / 1_000_000L)
    }

    /**
     * The first 8 bytes of the SHA-1 digest, written as 16 hex digits. Only equality between ids
     * matters.
     */
    private fun shortHash(value: String): String =
        MessageDigest.getInstance("SHA-1").digest(value.toByteArray()).take(8).joinToString("") { "%02x".format(it) }
}
