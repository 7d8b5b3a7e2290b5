/*
 * Holds one integer selector plus two untyped values and, when run, casts them to the types that
 * selector expects and performs one short action: passing a token failure on, running a queued
 * command, setting up camera surfaces, finishing work and job tasks, refreshing lists and scroll
 * positions, swapping fragments, or starting an attachment delete. Each caseId must be paired with
 * a target and payload of the matching types, or the cast fails with ClassCastException when run.
 * Any caseId outside 0 to 28, including negative ones, falls to the final feedback-activity
 * branch. Cases share no state and read only the three constructor values, so running the same
 * instance again repeats the action against the target's current state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.util.GLUtils
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DispatchQueue
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.apiservice.PaginationNetworkState
import com.calvodex.sdp.ondemand.asset.assetaudit.view.SelfAuditsActivity
import com.calvodex.sdp.ondemand.asset.view.AllAssetsActivity
import com.calvodex.sdp.ondemand.asset.view.MyAssetsActivity
import com.calvodex.sdp.ondemand.attachments.model.AttachmentFrom
import com.calvodex.sdp.ondemand.attachments.view.AttachmentsActivity
import com.calvodex.sdp.ondemand.baseactivity.DashboardActivity
import com.calvodex.sdp.ondemand.calendarsync.workmanager.worker.CalendarSyncRequestWorker
import com.calvodex.sdp.ondemand.databinding.BottomSheetRequestShareUserSelectionBinding
import com.calvodex.sdp.ondemand.filters.model.FilterUiModel
import com.calvodex.sdp.ondemand.filters.util.FilterCategory
import com.calvodex.sdp.ondemand.filters.view.ModuleFiltersFragment
import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.calvodex.sdp.ondemand.requests.addrequest.viewmodel.RequestFafrViewModel
import com.calvodex.sdp.ondemand.requests.listing.RequestFragment
import com.calvodex.sdp.ondemand.requests.templates.view.RaiseRequestActivity
import com.calvodex.sdp.ondemand.requests.templates.view.RequestTemplatesFragment
import com.calvodex.sdp.ondemand.solution.view.SolutionLikedDisLikedUsersListFragment
import com.calvodex.sdp.ondemand.utils.BaseFragment
import com.calvodex.sdp.ondemand.utils.IAMClientPortalResponseException
import com.calvodex.sdp.ondemand.utils.suggestionview.SuggestionTextView
import com.fensaza.scanner_library.utils.ScopedExecutor
import com.fensaza.scanner_library.viewmodel.CameraXViewModel
import com.fensaza.views.ChipsView
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleFlatMap
import io.reactivex.internal.operators.single.SingleObserveOn
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ExecutionException

import callables.TaskAttachmentDeleteFunction
import functions.AttachmentDeleteFunction
import functions.AssetAttachmentDeleteFunction
import functions.FlatMapFunction

/**
 * Runnable that performs one of several posted actions, chosen by [caseId],
 * on [target] with [payload].
 */
class DispatchRunnable(val caseId: Int, val target: Any?, val payload: Any?) : Runnable {
    /**
     * Picks exactly one branch per call, and every branch finishes synchronously except the
     * attachment delete, which only starts asynchronous work before returning.
     */
    override fun run() {
        when (caseId) {
        // The error code payload is wrapped in a new exception, so the callback always receives an
        // exception rather than the raw code.
        0 ->                 (target as FetchOauthTokenCallback).onTokenFetchFailed(
            IAMClientPortalResponseException(payload as IAMErrorCodes?))
        // Hands the whole iterable to the static helper together with the view, so the helper
        // decides how the suggestions are shown.
        1 ->                 SuggestionTextView.updateSuggestions(target as SuggestionTextView, payload as Iterable<*>)
        2 ->                 {
            val executor = target as ScopedExecutor
            val command = payload as Runnable
            // The shutdown flag is read when this runs, not when it was posted, so a command
            // queued before shutdown is dropped if shutdown happens first.
            if (!executor.isShutdown.get()) {
                command.run()
            }
        }
        // The payload future is cancelled with interruption allowed, so a running task is
        // interrupted as well as being marked cancelled.
        3 ->                 {
            (target as CallbackToFutureAdapter.Completer<Any?>).set(null)
            (payload as ListenableFuture<*>).cancel(true)
        }

        // Links one surface output to the processor: the output's surface is fetched first because
        // both steps after it need that same surface.
        4 ->                 {
            val processor = target as DualSurfaceProcessor
            val executor = processor.mGlExecutor
            val output = payload as SurfaceOutput
            val surface = output.getSurface(executor, androidx.camera.core.internal.a_2(1, processor, output))
            processor.mGlRenderer.registerOutputSurface(surface)
            processor.mOutputSurfaces.put(output, surface)
        }
        // Creates a texture-backed surface for a surface request; the counter on the processor is
        // incremented before any setup, so it counts requests even if a later step throws.
        5 ->                 {
            val processor = target as DualSurfaceProcessor
            processor.mInputSurfaceCount++
            val request = payload as SurfaceRequest
            val renderer = processor.mGlRenderer
            GLUtils.checkInitializedOrThrow(renderer.mInitialized, true)
            GLUtils.checkGlThreadOrThrow(renderer.mGlThread)
            // The flag picks both the texture name and, further down, the field that keeps the
            // texture, so the two choices always agree.
            val isPrimary = request.isPrimary
            val textureName = if (isPrimary) renderer.mPrimaryExternalTextureId else renderer.mSecondaryExternalTextureId
            val texture = SurfaceTexture(textureName)
            val resolution = request.resolution
            // Producers writing to the surface made from this texture get buffers of the requested
            // size, for example a 1920 by 1080 resolution gives 1920 by 1080 buffers.
            texture.setDefaultBufferSize(resolution.width, resolution.height)
            val surface = Surface(texture)
            // The surface goes back to the request together with the processor's executor and a
            // callback built from the processor, texture and surface, which CameraX runs once the
            // surface is no longer in use.
            request.provideSurface(surface, processor.mGlExecutor,
                androidx.camera.core.processing.concurrent.a_2(processor, texture, surface))
            // Only the texture stored in the else branch gets a frame listener; the processor
            // itself listens, with callbacks delivered on the handler passed as the second
            // argument.
            if (isPrimary) {
                processor.mPrimarySurfaceTexture = texture
            } else {
                processor.mSecondarySurfaceTexture = texture
                texture.setOnFrameAvailableListener(processor, processor.mGlHandler)
            }
        }
        // Delivers the retrieved typeface straight to the callback with no null check on the
        // payload.
        6 ->                 (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
        // Always fails with a NullPointerException.
        7 ->                 {
            target as DispatchQueue
            throw NullPointerException()
        }
        // Always fails with a NullPointerException.
        8 ->             {
            target as MultiInstanceInvalidationClient
            val tables = payload as Array<String>
            tables.copyOf()
            throw NullPointerException()
        }

        // Runs a transaction command and then always advances the executor's queue.
        9 ->                 {
            val command = target as Runnable
            val executor = payload as TransactionExecutor
            // The finally block makes scheduleNext run even when the command throws, so later
            // commands still get scheduled while the exception still propagates to the caller.
            try {
                command.run()
            } finally {
                executor.scheduleNext()
            }
        }
        10 ->                 (target as Processor).runOnExecuted(payload as WorkGenerationalId,false)
        // The payload future is cancelled only when the wrapper's future reports cancellation;
        // otherwise nothing happens here.
        11 ->                 if ((target as WorkerWrapper).mWorkerResultFuture.isCancelled) {
            (payload as SettableFuture<*>).cancel(true)
        }

        // Notifies every listener in list order with the value read from the tracker; an empty
        // list does nothing.
        12 ->                 {
            val listeners = target as List<ConstraintListener<Any?>>
            val tracker = payload as ConstraintTracker<Any?>
            for (listener in listeners) {
                listener.onConstraintChanged(tracker.state)
            }
        }
        13 ->                 {
            val foregroundRunnable = target as WorkForegroundRunnable
            val cancelled = foregroundRunnable.future.isCancelled
            val future = payload as SettableFuture<Any?>
            // When the runnable's future is cancelled, the payload future is cancelled too, so
            // waiters see cancellation instead of a value.
            if (!cancelled) {
                future.setFuture(foregroundRunnable.mWorker.getForegroundInfoAsync())
            } else {
                future.cancel(true)
            }
        }
        // Publishes the camera provider once its future has completed.
        14 -> {
            val viewModel = target as CameraXViewModel
            val cameraProviderFuture = payload as ListenableFuture<*>
            // get blocks until the future completes; an ExecutionException or InterruptedException
            // is only logged, leaving the live data unchanged, and a CancellationException is not
            // caught and propagates.
            try {
                viewModel.cameraProviderLiveData!!.setValue(cameraProviderFuture.get() as ProcessCameraProvider)
            } catch (e: ExecutionException) {
                Log.e("CameraXViewModel", "Unhandled exception", e)
            } catch (e: InterruptedException) {
                Log.e("CameraXViewModel", "Unhandled exception", e)
            }
        }
        // Passing false tells JobScheduler not to reschedule this job.
        15 ->                 (target as JobInfoSchedulerService).jobFinished(payload as JobParameters,false)
        // Each of these three cases replaces the footer's contents with a one-item list holding
        // just the given pagination state.
        16 ->                 (target as SelfAuditsActivity).footerAdapter.submitList(listOf(payload as PaginationNetworkState))
        17 ->                 (target as AllAssetsActivity).footerAdapter.submitList(listOf(payload as PaginationNetworkState))
        18 ->                 (target as MyAssetsActivity).footerAdapter.submitList(listOf(payload as PaginationNetworkState))
        // Starts deleting one attachment, identified by the payload string, from the record type
        // the activity was opened for.
        19->                    {
            val activity = target as AttachmentsActivity
            val attachmentFrom = activity.attachmentFrom
            val attachmentId = payload as String
            // Every branch follows the same steps: require its ids, check the network, mark
            // loading, then subscribe; any source not listed here is ignored.
            when (attachmentFrom) {
                AttachmentFrom.REQUEST -> {
                    // A missing id throws IllegalArgumentException with this message before any
                    // network check or state change.
                    val requestId = requireNotNull(activity.requestId) { "Request Id cannot be null." }
                    val viewModel = activity.viewModel
                    val networkState = viewModel.networkState
                    // When the view model reports the network as unavailable, only an error
                    // message is posted; no loading state is set and no request starts.
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        // Loading is set before the token is fetched, so the UI shows progress for
                        // the whole token-then-delete chain.
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        // The delete waits for the OAuth token Single, and both run on the io
                        // scheduler because subscribeOn is applied to the combined chain.
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(AttachmentDeleteFunction(viewModel, requestId, attachmentId, 5), 7))
                            .subscribeOn(Schedulers.io())
                        // Results are delivered on the Android main thread, so the observer can
                        // update views directly.
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        // The observer is built for this attachment id and then handed to the view
                        // model's composite disposable.
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                AttachmentFrom.SOLUTION -> {
                    val solutionId = requireNotNull(activity.solutionId) { "Solution Id cannot be null." }
                    val viewModel = activity.viewModel
                    val networkState = viewModel.networkState
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(AttachmentDeleteFunction(viewModel, solutionId, attachmentId, 3), 5))
                            .subscribeOn(Schedulers.io())
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                AttachmentFrom.CHANGE -> {
                    val changeId = requireNotNull(activity.changeId) { "Change Id cannot be null." }
                    val viewModel = activity.viewModel
                    val networkState = viewModel.networkState
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(AttachmentDeleteFunction(viewModel, changeId, attachmentId, 6), 8))
                            .subscribeOn(Schedulers.io())
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                AttachmentFrom.RELEASE -> {
                    val releaseId = requireNotNull(activity.releaseId) { "Release Id cannot be null." }
                    val viewModel = activity.viewModel
                    val networkState = viewModel.networkState
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(AttachmentDeleteFunction(viewModel, releaseId, attachmentId, 4), 6))
                            .subscribeOn(Schedulers.io())
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                // Only the task id is required; request and change ids are read from the activity
                // and passed on even when null.
                AttachmentFrom.TASK -> {
                    val taskId = requireNotNull(activity.taskId) { "Task Id cannot be null." }
                    val viewModel = activity.viewModel
                    val requestId = activity.requestId
                    val changeId = activity.changeId
                    val networkState = viewModel.networkState
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(TaskAttachmentDeleteFunction(requestId, taskId, attachmentId, changeId, 8, viewModel), 10))
                            .subscribeOn(Schedulers.io())
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                AttachmentFrom.ASSET -> {
                    // Asset id is checked before product type, so when both are null the asset
                    // message is the one reported.
                    val assetId = requireNotNull(activity.assetId) { "Asset Id cannot be null." }
                    val productType = requireNotNull(activity.productType) { "Product Type cannot be null." }
                    val viewModel = activity.viewModel
                    val networkState = viewModel.networkState
                    if (viewModel.isNetworkUnAvailableErrorThrown(networkState)) {
                        viewModel.errorMessage.setValue(viewModel.getString(R.string.network_unavailable))
                    } else {
                        networkState.postValue(NetworkState.LOADING)
                        val oauthTokenFromIAM = viewModel.getOauthTokenFromIAM()
                        val subscribed = SingleFlatMap(oauthTokenFromIAM,
                            FlatMapFunction(AssetAttachmentDeleteFunction(viewModel, productType, assetId, attachmentId, 1), 11))
                            .subscribeOn(Schedulers.io())
                        val single = SingleObserveOn(subscribed, AndroidSchedulers.mainThread())
                        val observer = viewModel.getDeleteAttachmentObserver(attachmentId)
                        single.subscribe(observer)
                        viewModel.compositeDisposable.add(observer)
                    }
                }
                else -> Unit
            }
        }
        // Swaps in the given fragment and records the transaction on the back stack.
        20 ->                 ((target as DashboardActivity).supportFragmentManager.beginTransaction().apply {
            val fragment = payload as BaseFragment
            // The fragment's class name serves as both its tag and its back-stack entry name, so
            // two fragments of the same class share both.
            replace(R.id.dashboard_container, fragment, fragment::class.java.name)
            addToBackStack(fragment::class.java.name)
            commit()
        })
        // The toast uses the worker's context and lasts Toast.LENGTH_SHORT.
        21 -> Toast.makeText((target as CalendarSyncRequestWorker).context, payload as String, Toast.LENGTH_SHORT).show()
        // Refreshes the filter list position after new items arrive and then acts on the favorites
        // category row.
        22 -> {
            val fragment = target as ModuleFiltersFragment
            if (fragment.scrollToSelectedFilter) {
                // Scroll once to the currently selected filter.
                val selectedIndex = (payload as ArrayList<FilterUiModel>).indexOfFirst {
                    it is FilterUiModel.SDPFilterItem &&
                        it.filterId == fragment.viewModel.getSelectedFilterId(fragment.module)
                }
                // The flag is cleared only after a match, so if the selected filter is not in this
                // list yet, the next update tries again.
                if (selectedIndex != -1) {
                    fragment.binding!!.rvFilters.scrollToPosition(selectedIndex)
                    fragment.scrollToSelectedFilter = false
                }
            }
            // Searches the adapter's current list, not the payload, so the result depends on what
            // the adapter already holds.
            val favoritesIndex = fragment.filterListAdapter.currentList.indexOfFirst {
                it is FilterUiModel.SDPFilterCategoryItem && it.category == FilterCategory.FAVORITES
            }
            if (favoritesIndex != -1) {
                fragment.filterListAdapter.notifyItemChanged(favoritesIndex)
            }
        }
        // Scrolls the user strip so the given layout's left edge sits at its start, for example a
        // left of 240 scrolls to x 240, with y kept at 0.
        23 -> (target as BottomSheetRequestShareUserSelectionBinding).selectedUsersHorizontalScrollView.scrollTo((payload as ConstraintLayout).left, 0)
        // Passes the payload path string straight to the manager.
        24 -> (target as RequestFafrViewModel).fafrManager.updatePath(payload as String)
        // The target list may be null; a null or empty list leaves the pagination state as it was.
        25 -> {
            val fragment = payload as RequestFragment
            val list = target as List<*>?
            if (!list.isNullOrEmpty()) {
                fragment.viewModel.paginationNetworkState.postValue(PaginationNetworkState.LOADED)
            }
            // The scroll-to-top request is used only once, since the flag is reset right after
            // scrolling to position 0.
            if (fragment.viewModel.scrollToTop) {
                fragment.binding!!.rvRequests.scrollToPosition(0)
                fragment.viewModel.scrollToTop = false
            }
        }
        26 ->                 (target as RaiseRequestActivity).supportFragmentManager.beginTransaction().apply {
            // Enter and exit fade, while both pop animations are 0, so nothing animates on pop;
            // unlike the dashboard case, no back-stack entry is added.
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0)
            replace(R.id.container_raise_request, payload as RequestTemplatesFragment,RequestTemplatesFragment::class.java.name)
            commit()
        }

        27 ->                 {
            val bundle = target as Bundle?
            val fragment = payload as SolutionLikedDisLikedUsersListFragment
            // With no saved state, the fragment's own selected position is used.
            if (bundle == null) {
                fragment.binding!!.tabLayout.getTabAt(fragment.selectedTabPosition)?.select()
            } else {
                // Bundle.getInt returns 0 when the key is missing, so the first tab is chosen; an
                // out-of-range position makes getTabAt return null and the safe call skips
                // selection.
                val selectedTabPosition = bundle.getInt("selected_tab_position")
                fragment.binding!!.tabLayout.getTabAt(selectedTabPosition)?.select()
            }
        }
        // Replaces the view's chips with the given strings and keeps any text the user had typed.
        28 -> {
            val view = target as ChipsView
            val chipStringsList = payload as List<String>
            // Clearing happens only when text exists, and spans are removed along with the text
            // and chip count so no old chip styling is left.
            if (view.text.length > 0) {
                view.chipsCount = 0
                view.text.clearSpans()
                view.text.clear()
            }
            view.setChipsSilently(chipStringsList)
            // Pending text is appended after the chips are set, so it ends up after them rather
            // than being cleared with the old contents.
            if (view.pendingText.length > 0) {
                view.append(view.pendingText)
            }
        }
        else -> {
            // Reached by every caseId not listed above, so the target must be the feedback
            // activity and the payload a spinner.
            val activity = target as IZAFeedbackActivity
            val mailLayout = payload as AppCompatSpinner
            // The argument is two less than the size of the view model's collection, so a size of
            // 5 passes 3; the spinner selection is set afterwards from the view model's value.
            activity.viewModel.f(activity.viewModel.b.size - 2)
            mailLayout.setSelection(activity.viewModel.b())
        }
        }
    }
}
