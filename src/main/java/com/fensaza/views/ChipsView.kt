package com.fensaza.views

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field whose entries show as chips, followed by the text the user is typing.
 */
class ChipsView(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    var chipsCount = 0
    private var chipsEnd = 0
    private var settingChips = false

    /** What the user typed after the chips; replacing the chips keeps it. */
    var pendingText: CharSequence = ""
        private set

    override fun getText(): Editable = super.getText()!!

    /** Appends a chip for each entry, without taking them for typed text. */
    fun setChipsSilently(chips: List<String>) {
        settingChips = true
        val editable = SpannableStringBuilder(text)
        for (chip in chips) {
            val start = editable.length
            editable.append(chip).append(", ")
            editable.setSpan(BackgroundColorSpan(Color.LTGRAY), start, start + chip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            chipsCount++
        }
        // Setting the text anew also brings back the field's own change watching, which a caller
        // that clears all the spans of the old text takes away.
        setText(editable)
        setSelection(editable.length)
        chipsEnd = editable.length
        settingChips = false
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!settingChips && chipsEnd <= text.length) {
            pendingText = text.subSequence(chipsEnd, text.length).toString()
        }
    }
}
