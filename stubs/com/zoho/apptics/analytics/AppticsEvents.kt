/*
 * Stand-in for the analytics SDK's events (see common/Apptics.kt): keeps the events it is given.
 */
package com.zoho.apptics.analytics

object AppticsEvents {
    val events = mutableListOf<Enum<*>>()

    /** Records an event. */
    fun a(event: Enum<*>) {
        events.add(event)
    }
}
