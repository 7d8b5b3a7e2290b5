package functions

import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Runs a delete function on the token; kinds 5 to 11 name the record it deletes from.
 */
class FlatMapFunction(private val function: (String) -> SingleSource<out Any>, private val kind: Int) :
    Function<String, SingleSource<out Any>> {
    override fun apply(token: String): SingleSource<out Any> = function(token)
}
