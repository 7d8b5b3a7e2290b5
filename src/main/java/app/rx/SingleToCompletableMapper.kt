package app.rx

import app.provider.PortalChangeFunction

import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Kind 2 turns the token into the portal change.
 */
class SingleToCompletableMapper(private val function: PortalChangeFunction, private val kind: Int) :
    Function<String, CompletableSource> {
    override fun apply(token: String): CompletableSource = function(token)
}
