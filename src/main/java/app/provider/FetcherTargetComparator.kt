/*
 * Two comparators that sort Coil's service-loader fetcher and decoder targets so the higher
 * priority() comes first. The file-level opt-in lets the file use these internal library types.
 */
@file:OptIn(InternalCoilApi::class)

package app.provider

import coil3.annotation.InternalCoilApi
import coil3.util.DecoderServiceLoaderTarget
import coil3.util.FetcherServiceLoaderTarget

/**
 * Orders fetcher targets by priority, highest first.
 */
class FetcherTargetComparator : Comparator<FetcherServiceLoaderTarget<*>> {
    /**
     * Swapping the arguments reverses Int order: priorities 5 and 2 give 2.compareTo(5) = -1, so 5
     * sorts first, and ties return 0.
     */
    override fun compare(first: FetcherServiceLoaderTarget<*>, second: FetcherServiceLoaderTarget<*>): Int =
        second.priority().compareTo(first.priority())
}

/**
 * Orders decoder targets by priority, highest first.
 */
class DecoderTargetComparator : Comparator<DecoderServiceLoaderTarget> {
    override fun compare(first: DecoderServiceLoaderTarget, second: DecoderServiceLoaderTarget): Int =
        second.priority().compareTo(first.priority())
}
