/*
 * Robolectric tests of the views library's input dialog in its numeric, regex and image-link
 * modes, of the JavaScript interface's argument hand-off, and of the user mention fragment's
 * layout. Every dialog test goes through show, which wires both callbacks into the shared entered
 * list, shows the dialog, fills its two fields and presses confirm. Because entered grows across
 * every show call in one test, later assertions on its size count what all earlier dialogs in that
 * test handed on.
 */
package com.fensaza.views

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.calvodex.sdp.ondemand.idleUntil
import com.fensaza.views.richtext.MEMRichTextEditorInputDialogFragment
import com.fensaza.views.richtext.MEMRichTextEditorJavaScriptInterface
import com.fensaza.views.richtext.userpopup.UserMentionFragment
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ViewsLibraryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity and an empty
     * entered list.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val entered = mutableListOf<Any?>()

    private fun show(dialog: MEMRichTextEditorInputDialogFragment, first: String, second: String = ""): MEMRichTextEditorInputDialogFragment {
        // Numbers arrive as two values (columns, then rows) and text as three, all appended in
        // that order.
        dialog.onNumbersEntered = { columns, rows -> entered.addAll(listOf(columns, rows)) }
        dialog.onTextEntered = { type, text, secondText -> entered.addAll(listOf(type, text, secondText)) }
        dialog.show(activity.supportFragmentManager, "input")
        // Showing only commits a fragment transaction, so the looper must run before the binding
        // exists and the fields can be set.
        ShadowLooper.idleMainLooper()
        dialog.binding!!.firstInputEditText.setText(first)
        dialog.binding!!.secondInputEditText.setText(second)
        dialog.binding!!.confirmButton.performClick()
        // Idling again lets the confirm handling, including any dismissal, finish before the
        // caller asserts.
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test
    fun numbersAreHandedOnAndZeroOrEmptyFieldsShowTheirErrors() {
        val good = show(MEMRichTextEditorInputDialogFragment(isNumeric = true), "3", "2")
        // "3" and "2" arrive as the Ints 3 and 2, not as strings.
        assertEquals(listOf<Any?>(3, 2), entered)
        // Valid numbers dismiss the dialog.
        assertFalse(good.isAdded)
        // A zero and an empty field are each rejected, and each field gets its own error.
        val bad = show(MEMRichTextEditorInputDialogFragment(isNumeric = true), "0", "")
        assertEquals(activity.getString(R.string.mem_rte_invalid_columns), bad.binding!!.firstInputLayout.error)
        assertEquals(activity.getString(R.string.mem_rte_invalid_Rows), bad.binding!!.secondInputLayout.error)
        assertEquals(listOf("Columns", "Rows"), listOf(bad.binding!!.firstInputLayout.hint, bad.binding!!.secondInputLayout.hint).map { it.toString() })
        // A valid "4" leaves the first field without an error even though rows is "0".
        val half = show(MEMRichTextEditorInputDialogFragment(isNumeric = true), "4", "0")
        assertNull(half.binding!!.firstInputLayout.error)
        // 99999999999 is larger than Int.MAX_VALUE (2147483647), and it is reported as invalid
        // columns instead of overflowing.
        val tooLarge = show(MEMRichTextEditorInputDialogFragment(isNumeric = true), "99999999999", "2")
        assertEquals(activity.getString(R.string.mem_rte_invalid_columns), tooLarge.binding!!.firstInputLayout.error)
        // Only the first dialog's two numbers were ever handed on, so none of the rejected dialogs
        // called back.
        assertEquals(2, entered.size)
    }

    @Test
    fun textIsCheckedAgainstTheRegex() {
        show(MEMRichTextEditorInputDialogFragment(regex = "[a-z]+", inputType = "link_text"), "abc")
        // With the second field left empty, the third callback value repeats the first text.
        assertEquals(listOf<Any?>("link_text", "abc", "abc"), entered)
        // "ab1" contains the match "ab" and is still rejected, so the whole text must match; the
        // dialog stays open.
        val bad = show(MEMRichTextEditorInputDialogFragment(regex = "[a-z]+", errorMessage = "letters only"), "ab1")
        assertEquals("letters only", bad.binding!!.firstInputLayout.error)
        assertTrue(bad.isAdded)
    }

    @Test
    fun imageLinksAreCheckedForAnImage() {
        // Port 0 lets the system choose a free loopback port, which is then read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        for ((path, type) in listOf("/a.png" to "image/png", "/page" to "text/html")) {
            // Each path answers 200 with no body, so only the Content-Type header can tell the
            // image from the page.
            server.createContext(path) { it.responseHeaders.add("Content-Type", type); it.sendResponseHeaders(200, -1); it.close() }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val image = show(MEMRichTextEditorInputDialogFragment(inputType = "image_link"), "$base/a.png")
        // The image-link check finishes asynchronously, so the test waits for the callback instead
        // of idling once.
        idleUntil { entered.isNotEmpty() }
        assertEquals(listOf<Any?>("image_link", "$base/a.png", "$base/a.png"), entered)
        // The first dialog must be gone before the second is shown under the same tag.
        idleUntil { !image.isAdded }
        val page = show(MEMRichTextEditorInputDialogFragment(inputType = "image_link"), "$base/page")
        idleUntil { page.binding!!.firstInputLayout.error != null }
        assertEquals(activity.getString(R.string.mem_rte_invalid_image_link), page.binding!!.firstInputLayout.error)
        // After a rejected link, the confirm button is enabled, so the user can try another link.
        assertTrue(page.binding!!.confirmButton.isEnabled)
        server.stop(0)
    }

    @Test
    fun javaScriptArgumentsReachTheHandler() {
        var received: Array<String>? = null
        MEMRichTextEditorJavaScriptInterface { received = it }.postArguments(arrayOf("bold", "true"))
        // The idle lets any work that postArguments posted to the main looper run before the array
        // is checked.
        ShadowLooper.idleMainLooper()
        assertArrayEquals(arrayOf("bold", "true"), received)
    }

    @Test
    fun userMentionPopupShowsItsList() {
        val fragment = UserMentionFragment()
        // commitNow creates the fragment's view at once, so requireView does not throw.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root: View = fragment.requireView()
        assertTrue(root is ConstraintLayout)
        assertTrue(root.findViewById<View>(R.id.recyclerView) is RecyclerView)
    }
}
