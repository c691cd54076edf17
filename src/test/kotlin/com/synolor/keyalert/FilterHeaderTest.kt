/*
 * Adds a HeaderFilterSearchView to a launched MainActivity, waits until it has a height, and
 * records each filter callback as a [text, year, month] list in calls. The first test checks both
 * spinners' entries. It then checks that the submit button, each spinner selection and the search
 * key each report the header's whole current state: text trimmed, year as digits, month
 * zero-padded. The second test checks that an empty title and each hide call set their parts to
 * GONE.
 */
package com.synolor.keyalert

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSpinner
import com.synolor.keyalert.widget.HeaderFilterSearchView
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** The filter header control, built in the app's MainActivity. */
class FilterHeaderTest : AppTest() {

    /**
     * JUnit makes a new instance for each test, so calls starts empty in every test.
     */
    private val calls = mutableListOf<List<String>>()

    private fun header(): HeaderFilterSearchView {
        launch()
        val header = HeaderFilterSearchView(activity)
        activity.addContentView(header, ViewGroup.LayoutParams(-1, -2))
        waitUntil("the layout") { header.height > 0 }
        header.filter { text, year, month -> calls.add(listOf(text, year, month)) }
        return header
    }

    private fun HeaderFilterSearchView.spinner(id: Int) = findViewById<AppCompatSpinner>(id)

    @Test
    fun submitEditorActionAndSpinnerChangesCallTheListener() {
        val header = header()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val years = header.spinner(R.id.filter_year_spinner).adapter
        // 32 entries: the all-years entry plus the current year counting down to 30 years before
        // it, so index 31 is year − 30.
        assertEquals(32, years.count)
        assertEquals(listOf("所有年份", "${year}年", "${year - 30}年"), listOf(0, 1, 31).map { years.getItem(it) })
        val months = header.spinner(R.id.filter_month_spinner).adapter
        assertEquals(listOf("所有月份", "1月", "12月"), listOf(0, 1, 12).map { months.getItem(it) })

        header.findViewById<EditText>(R.id.header_search).setText("  磁碟 ")
        header.findViewById<ImageView>(R.id.header_submit).performClick()
        // "  磁碟 " is reported trimmed, with year and month still empty for the "all" entries.
        assertEquals(listOf("磁碟", "", ""), calls.last())
        header.spinner(R.id.filter_year_spinner).setSelection(1)
        // Spinner selections reach the listener later on the main looper, hence the waits; the
        // click and editor action are checked at once.
        waitUntil("the year change") { calls.last() == listOf("磁碟", "$year", "") }
        header.spinner(R.id.filter_month_spinner).setSelection(3)
        // Selection 3 is the third month, which is reported as "03".
        waitUntil("the spinner changes") { calls.last() == listOf("磁碟", "$year", "03") }
        header.findViewById<EditText>(R.id.header_search).apply { setText("網絡"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertEquals(listOf("網絡", "$year", "03"), calls.last())
    }

    @Test
    fun titleAndPartsHide() {
        val header = header()
        header.setTitle("篩選")
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.header_title).visibility)
        header.setTitle("")
        header.hideSearchBox()
        header.hideFilterPart()
        listOf(R.id.header_title, R.id.header_search_box, R.id.header_filter_part).forEach {
            assertEquals(View.GONE, header.findViewById<View>(it).visibility)
        }
        header.hideSearch()
        assertEquals(View.GONE, header.findViewById<View>(R.id.header_search_part).visibility)
    }
}
