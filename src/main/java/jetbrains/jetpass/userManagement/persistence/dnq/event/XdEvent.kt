/*
 * Change-log entities numbered from 1. lastNumber lives only in memory, so warmUpCaches must run
 * before new after each start, or earlier events are overwritten.
 */
package jetbrains.jetpass.userManagement.persistence.dnq.event

import jetbrains.jetpass.userManagement.persistence.dnq.XdEntity

class XdEvent(number: Long) : XdEntity(TYPE, number.toString()) {
    var change: String? by this

    companion object {
        const val TYPE = "XdEvent"
        var lastNumber = 0L
            private set

        fun warmUpCaches() {
            // Stops at the first number with no change: stored events 1 and 2 give 2, and no
            // events give 0.
            lastNumber = generateSequence(1L) { it + 1 }.takeWhile { XdEvent(it).change != null }.lastOrNull() ?: 0
        }

        fun new(change: String) {
            XdEvent(++lastNumber).change = change
        }
    }
}
