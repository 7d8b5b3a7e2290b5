/*
 * Robolectric tests that run DispatchRunnable with a case number, a target and an argument, then
 * check what that case leaves in real screens, view models, adapters and views. Each test builds
 * its own objects; the shared host activity only holds fragments added through add and views
 * inflated for a test. Where a result can arrive after run returns, the test idles the main looper
 * or polls with idleUntil before asserting.
 */
package app.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.apiservice.PaginationNetworkState
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.asset.assetaudit.view.SelfAuditsActivity
import com.calvodex.sdp.ondemand.asset.view.AllAssetsActivity
import com.calvodex.sdp.ondemand.asset.view.MyAssetsActivity
import com.calvodex.sdp.ondemand.attachments.view.AttachmentsActivity
import com.calvodex.sdp.ondemand.baseactivity.DashboardActivity
import com.calvodex.sdp.ondemand.calendarsync.workmanager.worker.CalendarSyncRequestWorker
import com.calvodex.sdp.ondemand.databinding.BottomSheetRequestShareUserSelectionBinding
import com.calvodex.sdp.ondemand.filters.model.FilterUiModel
import com.calvodex.sdp.ondemand.filters.util.FilterCategory
import com.calvodex.sdp.ondemand.filters.view.ModuleFiltersFragment
import com.calvodex.sdp.ondemand.iam.IAMKit
import com.calvodex.sdp.ondemand.iam.IAMKitException
import com.calvodex.sdp.ondemand.idleMain
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.requests.addrequest.viewmodel.RequestFafrViewModel
import com.calvodex.sdp.ondemand.requests.listing.RequestFragment
import com.calvodex.sdp.ondemand.requests.templates.view.RaiseRequestActivity
import com.calvodex.sdp.ondemand.requests.templates.view.RequestTemplatesFragment
import com.calvodex.sdp.ondemand.signIn
import com.calvodex.sdp.ondemand.solution.view.SolutionLikedDisLikedUsersListFragment
import com.calvodex.sdp.ondemand.utils.BaseFragment
import com.calvodex.sdp.ondemand.utils.suggestionview.SuggestionTextView
import com.fensaza.scanner_library.utils.ScopedExecutor
import com.fensaza.scanner_library.viewmodel.CameraXViewModel
import com.fensaza.views.ChipsView
import com.zoho.accounts.clientframework.IAMErrorCodes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DispatchAppCasesTest {
    /**
     * Built through setup, so the activity is already resumed and fragments committed into it move
     * up to that state.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Arguments go on before the commit so the fragment has them when it is created; commitNow
     * runs the transaction synchronously, so the fragment's views exist when add returns.
     */
    private fun <F : Fragment> add(fragment: F, arguments: Bundle? = null): F {
        fragment.arguments = arguments
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun tokenFailureReachesTheLoginCallback() {
        val failures = mutableListOf<Enum<*>>()
        val callback = object : IAMKit.IAMTokenCallback {
            override fun onTokenFetchInitiated() {}
            override fun onTokenFetchComplete() {}
            override fun onTokenFetchFailed(iamKitException: IAMKitException) { failures += iamKitException.errorCode }
        }
        // A known code must arrive unchanged and the null passed next must arrive as
        // general_error, in the order the expected list checks.
        DispatchRunnable(0, callback, IAMErrorCodes.no_user).run()
        DispatchRunnable(0, callback, null).run()
        assertEquals(listOf(IAMErrorCodes.no_user, IAMErrorCodes.general_error), failures)
    }

    @Test
    fun listsAndFootersTakeTheirItems() {
        val suggestions = SuggestionTextView(host)
        // Index 1 must hold the second string, so the suggestions reach the adapter in list order.
        DispatchRunnable(1, suggestions, listOf("printer", "projector")).run()
        assertEquals("projector", suggestions.adapter.getItem(1))
        // Cases 16 to 18 each target a different asset list screen, and each must leave exactly
        // one LOADING entry in its footer adapter; the check is polled because that list need not
        // change before run returns.
        for ((case, screen) in listOf(16 to SelfAuditsActivity::class.java, 17 to AllAssetsActivity::class.java, 18 to MyAssetsActivity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            DispatchRunnable(case, activity, PaginationNetworkState.LOADING).run()
            idleUntil { activity.footerAdapter.currentList == listOf(PaginationNetworkState.LOADING) }
        }
    }

    /**
     * Copies each extra into the launch intent, builds AttachmentsActivity from it and runs case
     * 19 with the attachment id; the activity is returned so callers can watch its view model.
     */
    private fun delete(extras: Map<String, String>, attachmentId: String): AttachmentsActivity {
        val intent = Intent(app, AttachmentsActivity::class.java)
        extras.forEach { (name, value) -> intent.putExtra(name, value) }
        val activity = Robolectric.buildActivity(AttachmentsActivity::class.java, intent).setup().get()
        DispatchRunnable(19, activity, attachmentId).run()
        return activity
    }

    @Test
    fun attachmentsAreDeletedFromEachSource() {
        // Both steps come first because the delete calls put the current portal name, read from
        // the app delegate, into their request.
        signIn("70001")
        app.setCurrentPortal("1", "IT Desk", "itdesk", "")
        // Each pair is a source's extras and the attachment to delete; TASK is tried with a
        // request id, with a change id and with neither, and ASSET also carries a product type.
        for ((extras, attachmentId) in listOf(
            mapOf("attachment_from" to "REQUEST", "request_id" to "4") to "41",
            mapOf("attachment_from" to "SOLUTION", "solution_id" to "5") to "51",
            mapOf("attachment_from" to "CHANGE", "change_id" to "6") to "61",
            mapOf("attachment_from" to "RELEASE", "release_id" to "7") to "71",
            mapOf("attachment_from" to "TASK", "task_id" to "8", "request_id" to "4") to "81",
            mapOf("attachment_from" to "TASK", "task_id" to "9", "change_id" to "6") to "91",
            mapOf("attachment_from" to "TASK", "task_id" to "10") to "101",
            mapOf("attachment_from" to "ASSET", "asset_id" to "20", "product_type" to "workstations") to "201",
        )) {
            val first = delete(extras, attachmentId).viewModel
            idleUntil { first.networkState.value is NetworkState.Success }
            // Deleting the same id a second time must fail with a message naming 404, so each
            // source is checked for both the success and the answer once the attachment is gone.
            val again = delete(extras, attachmentId).viewModel
            idleUntil { again.errorMessage.value != null }
            assertTrue(again.errorMessage.value!!.contains("404"))
        }
    }

    @Test
    fun attachmentDeleteNeedsItsIdsAndTheNetwork() {
        signIn("70001")
        // runCatching covers both building the activity and running the case, so the exact message
        // may come from either.
        val missing = runCatching { delete(mapOf("attachment_from" to "ASSET", "asset_id" to "20"), "201") }
        assertEquals("Product Type cannot be null.", missing.exceptionOrNull()!!.message)
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val viewModel = delete(mapOf("attachment_from" to "REQUEST", "request_id" to "4"), "42").viewModel
        idleMain()
        assertEquals(app.getString(R.string.network_unavailable), viewModel.errorMessage.value)
        assertTrue(viewModel.networkState.value is NetworkState.Error)
    }

    @Test
    fun screensSwapTheirFragments() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val module = BaseFragment()
        // Case 20 must put the fragment into dashboard_container and add a back-stack entry named
        // after its class; executePendingTransactions applies a transaction that a plain commit
        // only schedules.
        DispatchRunnable(20, dashboard, module).run()
        dashboard.supportFragmentManager.executePendingTransactions()
        assertEquals(module, dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_container))
        assertEquals(BaseFragment::class.java.name, dashboard.supportFragmentManager.getBackStackEntryAt(0).name)
        val raise = Robolectric.buildActivity(RaiseRequestActivity::class.java).setup().get()
        // Case 26 must show the templates fragment in the raise-request container without adding a
        // back-stack entry, unlike case 20.
        DispatchRunnable(26, raise, RequestTemplatesFragment()).run()
        raise.supportFragmentManager.executePendingTransactions()
        assertTrue(raise.supportFragmentManager.findFragmentById(R.id.container_raise_request) is RequestTemplatesFragment)
        assertEquals(0, raise.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun calendarSyncShowsItsToast() {
        // Case 21 must show its string argument as a toast.
        DispatchRunnable(21, CalendarSyncRequestWorker(app), "Calendar synced").run()
        assertEquals("Calendar synced", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun filtersScrollToTheSelectedFilterOnce() {
        // Marks filter id 5 as the selected request filter, which the third item of the list below
        // carries.
        app.setRequestFilter("5", "Open", "open")
        val fragment = add(ModuleFiltersFragment(), Bundle().apply { putString("module", "requests") })
        val filters = arrayListOf(FilterUiModel.SDPFilterCategoryItem(FilterCategory.FAVORITES), FilterUiModel.SDPFilterItem("3", "All"),
            FilterUiModel.SDPFilterItem("5", "Open"))
        fragment.filterListAdapter.submitList(filters)
        idleUntil { fragment.filterListAdapter.itemCount == 3 }
        val changed = mutableListOf<Int>()
        // Records where each change notification starts, so the test can see how often case 22
        // refreshes items.
        fragment.filterListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changed += positionStart }
        })
        // With only the category header the selected filter is absent and scrollToSelectedFilter
        // stays true; with the full list it is found and the flag drops, so the scroll happens
        // once. Each call must also report one change starting at position 0.
        DispatchRunnable(22, fragment, arrayListOf<FilterUiModel>(filters[0])).run()
        assertTrue(fragment.scrollToSelectedFilter)
        DispatchRunnable(22, fragment, filters).run()
        assertFalse(fragment.scrollToSelectedFilter)
        assertEquals(listOf(0, 0), changed)
    }

    @Test
    fun sharedUsersStripScrollsToTheUser() {
        val binding = BottomSheetRequestShareUserSelectionBinding.inflate(host.layoutInflater, null)
        val user = ConstraintLayout(host)
        // A 2000-pixel child in a strip measured 300 pixels wide leaves room to scroll; left is
        // set after layout so case 23 has a fixed x, 240, to scroll to.
        binding.root.findViewById<LinearLayout>(R.id.selectedUsersLayout).addView(user, 2000, 50)
        binding.root.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY))
        binding.root.layout(0, 0, 300, 50)
        user.left = 240
        DispatchRunnable(23, binding, user).run()
        assertEquals(240, binding.selectedUsersHorizontalScrollView.scrollX)
    }

    @Test
    fun requestScreensTakeTheirState() {
        val fafr = RequestFafrViewModel()
        // Case 24 must store the field path in the view model's fafrManager.
        DispatchRunnable(24, fafr, "udf_fields.priority").run()
        assertEquals("udf_fields.priority", fafr.fafrManager.path)
        val requests = add(RequestFragment())
        // Case 25 takes the list first and the fragment second. An empty list must clear the
        // pagination state to null and reset scrollToTop; a list with one item must set the state
        // to LOADED.
        requests.viewModel.scrollToTop = true
        DispatchRunnable(25, emptyList<Any>(), requests).run()
        idleMain()
        assertEquals(null, requests.viewModel.paginationNetworkState.value)
        assertFalse(requests.viewModel.scrollToTop)
        DispatchRunnable(25, listOf("request"), requests).run()
        idleMain()
        assertEquals(PaginationNetworkState.LOADED, requests.viewModel.paginationNetworkState.value)
    }

    @Test
    fun solutionUsersTabFollowsTheSavedPosition() {
        val fragment = add(SolutionLikedDisLikedUsersListFragment(), Bundle().apply { putInt("selected_tab_position", 1) })
        // With a null bundle the tab comes from the selected_tab_position argument, 1; an empty
        // bundle must give tab 0, so a non-null bundle is read in place of the arguments.
        DispatchRunnable(27, null, fragment).run()
        assertEquals(1, fragment.binding!!.tabLayout.selectedTabPosition)
        DispatchRunnable(27, Bundle(), fragment).run()
        assertEquals(0, fragment.binding!!.tabLayout.selectedTabPosition)
    }

    @Test
    fun chipsAreReplacedAndTypedTextKept() {
        val chips = ChipsView(host).also { host.setContentView(it) }
        val heard = mutableListOf<String>()
        chips.doAfterTextChanged { heard += it.toString() }
        // One chip is set without notifying and typed text follows it. Case 28, posted to the view
        // and run on idle, must replace the chips with the two new ones and keep the typed
        // fragment after them.
        chips.setChipsSilently(listOf("ana"))
        chips.append("be")
        chips.post(DispatchRunnable(28, chips, listOf("cal", "dan")))
        idleMain()
        assertEquals("cal, dan, be", chips.text.toString())
        // Appending n and then deleting two characters notifies twice, so the next-to-last
        // notification holds the text with n, and the field is left with the typed fragment cut to
        // its first letter.
        chips.text.append("n")
        chips.text.delete(chips.length() - 2, chips.length())
        assertEquals("cal, dan, ben", heard[heard.size - 2])
        // The second replacement leaves one chip before that letter; after typing o, the text
        // minus its last character and the last notification must match, and chipsCount must be 1.
        chips.post(DispatchRunnable(28, chips, listOf("eve")))
        idleMain()
        chips.text.append("o")
        assertEquals(listOf("eve, b", "eve, bo"), listOf(chips.text.toString().dropLast(1), heard.last()))
        assertEquals(1, chips.chipsCount)
    }

    @Test
    fun scannerRunsCommandsUntilShutDownAndPublishesTheCamera() {
        val queued = mutableListOf<Runnable>()
        // The inner executor only queues commands, so the test decides when they run. The first
        // queued command runs normally; after shutdown the second must do nothing when run, and a
        // later execute must queue nothing, leaving runs at 1.
        val executor = ScopedExecutor { queued += it }
        var runs = 0
        executor.execute { runs++ }
        executor.execute { runs++ }
        queued.removeAt(0).run()
        executor.shutdown()
        queued.removeAt(0).run()
        executor.execute { runs++ }
        assertEquals(1, runs)
        assertTrue(queued.isEmpty())
        // The camera provider LiveData must hold a value once the main looper is idle.
        val camera = CameraXViewModel(app).processCameraProvider
        idleMain()
        assertNotNull(camera.value)
    }
}
