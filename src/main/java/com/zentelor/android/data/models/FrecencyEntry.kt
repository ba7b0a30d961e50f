package com.zentelor.android.data.models

import java.util.Date

public interface FrecencyEntry {
    public var count: Int

    public var visits: MutableList<Date>

    public var reduced: Boolean

    /**
     * Record an instance of a user entry by incrementing the count, and adding an entry (up to ten) to visits.
     */
    public fun recordVisit() {
        // count keeps growing past ten; only the stored visit dates are limited.
        count += 1
        // When visits is full, the oldest date at index 0 is dropped first.
        if (this.visits.size == 10) {
            this.visits.removeAt(0)
        }
        this.visits.add(Date())
    }
}
