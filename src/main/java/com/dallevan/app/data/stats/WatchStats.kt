/*
 * Summarises watch-history entries into counts and a watch-time total. computeStats keeps only
 * each title's most recent entry for the title, completion, weekday and hour counts, but it adds
 * up time over every entry.
 */
package com.dallevan.app.data.stats

import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId

/** One watch-history entry as the stats read it. */
data class HistoryItem(
    val providerId: String,
    val contentId: String,
    val isMovie: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val watchedAtMs: Long,
)

/** The stats of [computeStats] and whether the history was cut at its page limit. */
data class LoadedStats(val stats: WatchStats, val capped: Boolean)

/**
 * What the user watched. Titles count once, on the day they were last watched; [watchTimeMs] adds
 * up every entry (a finished one by its length).
 */
data class WatchStats(
    val titles: Int,
    val movies: Int,
    val shows: Int,
    val completed: Int,
    val watchTimeMs: Long,
    /** Titles by the weekday they were last watched on, Monday first. */
    val byWeekday: List<Int>,
    /** Titles by the hour of the day they were last watched at, midnight first. */
    val byHour: List<Int>,
)

fun computeStats(items: List<HistoryItem>, zone: ZoneId = ZoneId.systemDefault()): WatchStats {
    /**
     * A title is keyed by provider and content id, so the same id from two addons counts twice.
     * maxBy can't throw here, because groupBy never makes an empty group.
     */
    val latest = items.groupBy { it.providerId to it.contentId }.values.map { entries -> entries.maxBy { it.watchedAtMs } }
    val weekdays = IntArray(DayOfWeek.entries.size)
    val hours = IntArray(24)
    latest.forEach {
        val watchedAt = Instant.ofEpochMilli(it.watchedAtMs).atZone(zone)
        // DayOfWeek's ordinal is 0 for Monday, which gives the Monday-first order.
        weekdays[watchedAt.dayOfWeek.ordinal]++
        hours[watchedAt.hour]++
    }
    return WatchStats(
        titles = latest.size,
        movies = latest.count { it.isMovie },
        shows = latest.count { !it.isMovie },
        completed = latest.count { it.completed },
        watchTimeMs = items.sumOf { if (it.completed) it.durationMs else it.positionMs.coerceAtLeast(0) },
        byWeekday = weekdays.toList(),
        byHour = hours.toList(),
    )
}
