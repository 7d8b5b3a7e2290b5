/*
 * Supplies dependencies on demand through one function object, whose kind picks what invoke
 * returns. The choices are crypto key-store, cipher and key-generator setup, reflective SQLite
 * method handles, Coil image-loading parts (disk cache, sorted fetcher and decoder lists, cache
 * strategy, OkHttp network client) and the preference-manager instance. The class keeps no state
 * beyond kind, so each call builds or fetches its value again. Kind 15 gets kind 14's result
 * through a fresh provider. The file-level annotations let the code reach Coil members marked
 * internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(coil3.annotation.InternalCoilApi::class)

package app.provider

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import android.os.StatFs

import coil3.disk.DiskCache
import coil3.disk.singletonDiskCache
import coil3.network.CacheStrategy
import coil3.util.DecoderServiceLoaderTarget
import coil3.util.FetcherServiceLoaderTarget
import coil3.util.ServiceLoaderComponentRegistry
import coil3.util.toImmutableList
import coil3.network.okhttp.asNetworkClient

import com.google.android.gms.internal.mlkit_common.a_2
import com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager
import com.calvodex.sdp.ondemand.preferences.crypto.CryptoUtil

import java.lang.reflect.Method
import java.util.ServiceLoader

import kotlinx.coroutines.Dispatchers

import okhttp3.OkHttpClient

import okio.FileSystem

class LazyDependencyProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> a_2.i()
        1 -> CryptoUtil.initKeyStore()
        2 -> CryptoUtil.initCipher()
        3 -> CryptoUtil.initKeyGenerator()
        4 -> a_2.i()
        5 -> a_2.i()
        6 -> a_2.i()
        7 -> a_2.i()
        8 -> a_2.i()
        9 -> a_2.i()
        10 -> a_2.i()
        11 -> a_2.i()
        12 -> a_2.i()
        13 -> a_2.i()
        // Kind 14 finds SQLiteDatabase's declared getThreadSession method and makes it accessible.
        // Any Throwable, including a missing method, gives null.
        14 -> try {
            val declaredMethod = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
            declaredMethod.isAccessible = true
            declaredMethod
        } catch (e: Throwable) {
            null
        }
        // Looks up the four-argument beginTransaction on the return type of kind 14's method; a null
        // at any step, or any Throwable, yields null.
        15 -> try {
            (LazyDependencyProvider(14)() as Method?)?.returnType?.getDeclaredMethod(
                "beginTransaction",
                Int::class.javaPrimitiveType,
                SQLiteTransactionListener::class.java,
                Int::class.javaPrimitiveType,
                CancellationSignal::class.java
            )
        } catch (e: Throwable) {
            null
        }
        16 -> singletonDiskCache()
        // Sorts the service-loaded fetcher targets, then pairs each factory with its type. A
        // target whose type() is null is dropped, though its factory() has already been called.
        17 -> ServiceLoaderComponentRegistry.fetchers.sortedWith(FetcherTargetComparator())
            .mapNotNull {
                val target = it as FetcherServiceLoaderTarget<Any>
                val fetcherFactory = target.factory()
                target.type()?.let { type -> fetcherFactory to type }
            }
        // Decoder targets are sorted the same way, and null factories are dropped.
        18 -> ServiceLoaderComponentRegistry.decoders.sortedWith(DecoderTargetComparator())
            .mapNotNull { it.factory() }
        19 -> {
            val builder = DiskCache.Builder()
            builder.fileSystem(FileSystem.SYSTEM)
            // 10485760 bytes is 10 MB (10 × 1024 × 1024). The same value is the lower bound of the
            // clamp and the fallback below.
            builder.minimumMaxSizeBytes(10485760L)
            builder.cleanupDispatcher(Dispatchers.IO)
            // The cache folder sits in the system temp directory and is created before StatFs
            // reads its volume.
            val path = FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "coil3_disk_cache"
            // 2% of the volume, clamped to 10 MB..250 MB; falls back to 10 MB
            val maxSize = try {
                val file = path.toFile()
                file.mkdir()
                val fs = StatFs(file.absolutePath)
                // For example, 4096-byte blocks × 16,000,000 blocks is 65,536,000,000 bytes, and
                // 2% of that is 1,310,720,000, which the clamp cuts to 262144000. A
                // 256,000,000-byte volume gives 5,120,000, which is raised to 10485760.
                val blockCountLong = fs.blockCountLong
                (0.02 * (fs.blockSizeLong * blockCountLong)).toLong().coerceIn(10485760L, 262144000L)
            } catch (e: Exception) {
                // Any Exception from the folder or StatFs falls back to the 10 MB floor. mkdir's
                // result is ignored, so a folder that already exists is fine.
                10485760L
            }
            builder.directory(path).maxSizeBytes(maxSize).build()
        }
        20 -> CacheStrategy.DEFAULT
        21 -> OkHttpClient().asNetworkClient()
        // Kinds 22 and 23 load fetcher and decoder targets through ServiceLoader, using the target
        // class's own class loader. They are returned unsorted, in load order, as immutable lists.
        22 -> ServiceLoader.load(
                FetcherServiceLoaderTarget::class.java,
                FetcherServiceLoaderTarget::class.java.classLoader
            ).iterator().asSequence().toList().toImmutableList()
        23 -> ServiceLoader.load(
                DecoderServiceLoaderTarget::class.java,
                DecoderServiceLoaderTarget::class.java.classLoader
            ).iterator().asSequence().toList().toImmutableList()
        24 -> SdpPreferenceManager.INSTANCE
        25 -> a_2.i()
        26 -> a_2.i()
        27 -> a_2.i()
        28 -> a_2.i()
        else -> a_2.i()
    }
}
