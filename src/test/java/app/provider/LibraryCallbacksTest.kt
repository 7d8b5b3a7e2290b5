/*
 * Robolectric tests that drive DispatchRunnable cases against library internals (futures, font
 * callbacks, Room's invalidation client and transaction executor, the CameraX dual-surface
 * processor, WorkManager's processor and workers, a job service, a feedback screen) and check the
 * value LazyDependencyProvider returns for each kind. The file-level suppressions let Kotlin reach
 * members the libraries keep internal, such as mOutputSurfaces, and the opt-in covers Coil's
 * internal FetcherServiceLoaderTarget. Each test creates the objects it checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(coil3.annotation.InternalCoilApi::class)

package app.provider

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.Size
import android.view.Surface

import androidx.appcompat.widget.AppCompatSpinner
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import androidx.lifecycle.DispatchQueue
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.MultiInstanceInvalidationService
import androidx.room.TransactionExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture

import app.auth.DispatchRunnable

import coil3.disk.DiskCache
import coil3.network.CacheStrategy
import coil3.network.NetworkClient
import coil3.util.FetcherServiceLoaderTarget

import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager
import com.calvodex.sdp.ondemand.restartApp
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.zoho.apptics.common.AppticsUser
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity

import java.lang.reflect.Method
import java.security.KeyStore
import java.util.ServiceLoader
import java.util.concurrent.Executor

import javax.crypto.Cipher
import javax.crypto.KeyGenerator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LibraryCallbacksTest {
    @Test
    fun futuresFontsAndQueues() {
        restartApp()
        val other = ResolvableFuture.create<String>()
        // Case 3 runs inside the adapter's callback with its completer and a second future; the
        // adapter's future must complete with null and the second future must be cancelled.
        val future = CallbackToFutureAdapter.getFuture<Any?> { DispatchRunnable(3, it, other).run(); "completer" }
        assertNull(future.get())
        assertTrue(other.isCancelled)
        var font: Typeface? = null
        // Case 6 must hand the very typeface instance to the callback's onFontRetrieved.
        DispatchRunnable(6, object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) { font = typeface }
            override fun onFontRetrievalFailed(reason: Int) {}
        }, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, font)
        // Case 7 on a fresh DispatchQueue with a null argument must throw NullPointerException.
        assertTrue(runCatching { DispatchRunnable(7, DispatchQueue(), null).run() }.exceptionOrNull() is NullPointerException)
        // The client uses the app database's invalidation tracker and an executor that runs
        // inline; case 8 with a table name array must throw NullPointerException.
        val client = MultiInstanceInvalidationClient(app, "sdp", Intent(app, MultiInstanceInvalidationService::class.java), DatabaseManager.getInstance(app)!!.invalidationTracker) { it.run() }
        assertTrue(runCatching { DispatchRunnable(8, client, arrayOf("EncryptionKeys")).run() }.exceptionOrNull() is NullPointerException)
        val dispatched = mutableListOf<Runnable>()
        // The recording executor only stores what TransactionExecutor hands it, so two executes
        // can be counted before anything runs.
        val transactions = TransactionExecutor { dispatched += it }
        transactions.execute {}
        transactions.execute {}
        // Case 9 must rethrow the runnable's failure, and the count of 2 afterwards shows both
        // queued tasks were handed on despite it.
        val failed = runCatching { DispatchRunnable(9, Runnable { error("failed") }, transactions).run() }
        assertEquals("failed", failed.exceptionOrNull()!!.message)
        assertEquals(2, dispatched.size)
    }

    @Test
    fun cameraSurfacesAreLinkedToTheProcessor() {
        val processor = DualSurfaceProcessor(Handler(Looper.getMainLooper()))
        processor.mGlRenderer.init(11, 12)
        var release: Consumer<SurfaceOutput.Event>? = null
        val output = object : SurfaceOutput {
            val surface = Surface(SurfaceTexture(5))
            var closed = false
            // Keeps the release listener so the test can fire it later.
            override fun getSurface(executor: Executor, listener: Consumer<SurfaceOutput.Event>): Surface { release = listener; return surface }
            override fun close() { closed = true }
        }
        // Case 4 must register the output's surface in both the processor's map and its renderer;
        // firing the release event must close the output and empty both.
        DispatchRunnable(4, processor, output).run()
        assertSame(output.surface, processor.mOutputSurfaces[output])
        assertTrue(processor.mGlRenderer.outputSurfaces.contains(output.surface))
        release!!.accept(SurfaceOutput.Event())
        assertTrue(output.closed && processor.mOutputSurfaces.isEmpty() && processor.mGlRenderer.outputSurfaces.isEmpty())
        // Case 5 with a 1920x1080 request must count one input surface, give the request a surface
        // and set only the secondary texture; closing the request and idling must bring the count
        // back to 0.
        val request = SurfaceRequest(Size(1920, 1080), false)
        DispatchRunnable(5, processor, request).run()
        assertEquals(1, processor.mInputSurfaceCount)
        assertTrue(request.surface != null && processor.mSecondarySurfaceTexture != null && processor.mPrimarySurfaceTexture == null)
        request.close()
        ShadowLooper.idleMainLooper()
        assertEquals(0, processor.mInputSurfaceCount)
        // A fresh processor must fail on a request that is already closed.
        assertTrue(runCatching { DispatchRunnable(5, DualSurfaceProcessor(Handler(Looper.getMainLooper())), request).run() }.isFailure)
    }

    @Test
    fun workAndJobsFinish() {
        val heard = mutableListOf<Any>()
        // The listener records each finished work id and its reschedule flag; case 10 must report
        // the id with false.
        val processor = Processor().apply { addExecutionListener(ExecutionListener { id, reschedule -> heard.addAll(listOf(id.workSpecId, reschedule)) }) }
        DispatchRunnable(10, processor, WorkGenerationalId("sync", 0)).run()
        assertEquals(listOf<Any>("sync", false), heard)
        val wrapper = WorkerWrapper()
        val result = SettableFuture.create<Any>()
        // Case 11 is run again after the worker's result future is cancelled, and the result
        // future must then be cancelled too.
        DispatchRunnable(11, wrapper, result).run()
        wrapper.mWorkerResultFuture.cancel(true)
        DispatchRunnable(11, wrapper, result).run()
        assertTrue(result.isCancelled)
        val values = mutableListOf<Any?>()
        // Case 12 must give each listener the value of a tracker created with true.
        DispatchRunnable(12, listOf(ConstraintListener<Any?> { values += it }, ConstraintListener<Any?> { values += it }), ConstraintTracker<Any?>(true)).run()
        assertEquals(listOf<Any?>(true, true), values)
        val foreground = WorkForegroundRunnable(object : ListenableWorker(app) {})
        val info = SettableFuture.create<Any?>()
        // While the worker's future is live, case 13 must complete the info future; after that
        // future is cancelled, a new info future must end cancelled.
        DispatchRunnable(13, foreground, info).run()
        assertTrue(info.isDone && !info.isCancelled)
        foreground.future.cancel(true)
        val cancelled = SettableFuture.create<Any?>()
        DispatchRunnable(13, foreground, cancelled).run()
        assertTrue(cancelled.isCancelled)
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // JobParameters is built by reflection through its 13-argument constructor.
        val parameters = JobParameters::class.java.constructors.first { it.parameterCount == 13 }
            .newInstance(null, "", 1, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null) as JobParameters
        // Case 15 must finish the job without asking for a reschedule.
        DispatchRunnable(15, service, parameters).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertTrue(!shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun otherCasesPickTheFeedbackSender() {
        AppticsUser.b("ana@example.test")
        val activity = Robolectric.buildActivity(IZAFeedbackActivity::class.java).setup().get()
        activity.viewModel.b += "third"
        // Case 99 stands for a case outside the numbered ones; it must select position 1 of
        // mailLayout, which must be a spinner.
        DispatchRunnable(99, activity, activity.mailLayout).run()
        assertEquals(1, activity.mailLayout.selectedItemPosition)
        assertTrue(AppCompatSpinner::class.java.isInstance(activity.mailLayout))
    }

    @Test
    fun dependenciesAreWhatTheirKindsName() {
        restartApp()
        // Kinds 1 to 3 must give the key store, cipher and key generator; kinds 14 and 15
        // reflected methods found by name; kind 16 a disk cache.
        assertTrue(LazyDependencyProvider(1)() is KeyStore && LazyDependencyProvider(2)() is Cipher && LazyDependencyProvider(3)() is KeyGenerator)
        assertEquals("getThreadSession", (LazyDependencyProvider(14)() as Method).name)
        assertEquals("beginTransaction", (LazyDependencyProvider(15)() as Method).name)
        assertTrue(LazyDependencyProvider(16)() is DiskCache)
        @Suppress("UNCHECKED_CAST")
        val fetchers = ServiceLoader.load(FetcherServiceLoaderTarget::class.java).toList().sortedByDescending { it.priority() }
        assertEquals(fetchers.map { it.type() }, (LazyDependencyProvider(17)() as List<Pair<*, *>>).map { it.second })
        assertEquals(fetchers.map { it.javaClass }.toSet(), (LazyDependencyProvider(22)() as List<*>).map { it!!.javaClass }.toSet())
        assertTrue(LazyDependencyProvider(18)() is List<*> && LazyDependencyProvider(23)() is List<*>)
        // Kind 19's cache must sit in a coil3_disk_cache directory with a max size inside the
        // tested bounds.
        val cache = LazyDependencyProvider(19)() as DiskCache
        assertTrue(cache.directory.toString().endsWith("coil3_disk_cache") && cache.maxSize in 10485760L..262144000L)
        assertSame(CacheStrategy.DEFAULT, LazyDependencyProvider(20)())
        assertTrue(LazyDependencyProvider(21)() is NetworkClient)
        assertSame(SdpPreferenceManager.INSTANCE, LazyDependencyProvider(24)())
        // Kind 0 must give null.
        assertNull(LazyDependencyProvider(0)())
    }
}
