// Stand-in for the Firebase SDK class com.google.firebase.Timestamp (seconds and nanoseconds since the epoch).
package com.google.firebase

import java.util.Date

data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    /**
     * No range check here, unlike Firebase's Timestamp, which throws for out-of-range seconds or
     * nanoseconds.
     */
    constructor(date: Date) : this(Math.floorDiv(date.time, 1000L), (Math.floorMod(date.time, 1000L) * 1_000_000).toInt())

    fun toDate(): Date = Date(seconds * 1000L + nanoseconds / 1_000_000)
}
