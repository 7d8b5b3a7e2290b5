/*
 * Loads history through HistoryViewModel after a real sign-in with signIn, waiting on its
 * loadingState with idleUntil and reading operations from its history value. The first test walks
 * three kinds, given as 0, 1 and 2 with a display id each. The second forges an OAuth2 token so
 * that the server refuses the load.
 */
package com.calvodex.sdp.ondemand.history

import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.forgeOAuth2Token
import com.calvodex.sdp.ondemand.history.viewmodel.HistoryViewModel
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.signIn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Test
    fun historyOfAnEntityARequestAndAChange() {
        signIn("70001")
        app.setCurrentPortal("1", "IT Desk", "itdesk", "")
        val viewModel = HistoryViewModel(app)
        // Each triple is a kind number, a display id and the operations the server is expected to
        // return for it, in order.
        for ((kind, displayId, operations) in listOf(
            Triple(0, "ENT-1", listOf("CREATE", "UPDATE")), Triple(1, "REQ-1", listOf("CREATE")), Triple(2, "CH-1", listOf("CREATE", "APPROVE")),
        )) {
            viewModel.loadHistory(displayId, kind)
            idleUntil { viewModel.loadingState.value is NetworkState.Success }
            assertEquals(operations, viewModel.history.value!!.map { it.operation })
            // Resetting the state to null lets the next round's idleUntil wait for a new Success
            // instead of seeing the previous one.
            viewModel.loadingState.value = null
        }
        assertEquals("itdesk", viewModel.metaInfoRepository.portalName)
        assertSame(DatabaseManager.getInstance(app), viewModel.databaseManager)
    }

    @Test
    fun aRefusedLoadEndsWithTheError() {
        signIn(null)
        // The forged token was never issued by the accounts server, so the load is expected to
        // fail with an error message containing 401.
        forgeOAuth2Token()
        app.setCurrentPortal("1", "IT Desk", "itdesk", "")
        val viewModel = HistoryViewModel(app)
        viewModel.loadHistory("REQ-1", 1)
        idleUntil { viewModel.loadingState.value is NetworkState.Error }
        assertTrue((viewModel.loadingState.value as NetworkState.Error).message!!.contains("401"))
    }
}
