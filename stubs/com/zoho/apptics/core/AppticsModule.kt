/*
 * Stand-in for the analytics SDK's module settings (see common/Apptics.kt): the app's light and dark
 * styles for the SDK's screens.
 */
package com.zoho.apptics.core

object AppticsModule {
    var q: Int = 0
    var r: Int = 0
}
