/*
 * A header bar that collects a search string plus a year and a month picked from two spinners, and
 * passes all three to one callback set through filter. The submit icon, the keyboard's editor
 * action and any later spinner selection all read the trimmed search text and call getFilterYear
 * and getFilterMonth, so every trigger reports the same three values. The callback sits in one
 * field and is null until filter is called; until then every trigger does nothing. Each of the
 * three constructors inflates the layout and wires the same listeners, and those listeners share
 * the two first-selection flags.
 */
package com.synolor.keyalert.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.synolor.keyalert.R
import com.synolor.keyalert.util.Tool

import java.util.Calendar

class HeaderFilterSearchView : RelativeLayout {

    /**
     * Only one callback is held at a time, and each call to filter replaces it. While it is null,
     * the ?.let guards below turn every trigger into a no-op.
     */
    private var onFilterListener : ((searchStr: String, selectedYear: String, selectedMonth: String ) -> Unit)? = null

    // Swallow each spinner's first selection callback, fired when the view is laid out
    private var isFirstOpen = true
    private var isFirstMonthOpen = true

    /**
     * This constructor builds the view from code. Its body matches the other two constructors, so
     * any change to the wiring must be repeated in all three.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.header_filter_search, this)
        // Tapping the submit icon hides the keyboard, then reports the trimmed search text with
        // the current spinner values.
        findViewById<ImageView>(R.id.header_submit).setOnClickListener {
            Tool.hideKeyboardFrom(it.context, it)
            onFilterListener?.let {
                val searchStr = findViewById<EditText>(R.id.header_search).text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
        }
        // The action id and key event are ignored, so any editor action, not just a search key,
        // runs the filter. Returning true marks the action as handled.
        findViewById<EditText>(R.id.header_search).setOnEditorActionListener { v, _, _ ->
            Tool.hideKeyboardFrom(v.context, v)
            onFilterListener?.let {
                val searchStr = v.text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
            true
        }

        //初始化年份
        val yearList = mutableListOf<String>()
        // This catch-all entry sits at position 0, and getFilterYear turns it into an empty
        // string.
        yearList.add("所有年份")
        // The year is read only once, when the view is built, so the list does not change while
        // the view lives.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val stopYear = currentYear - 30
        // downTo includes both ends, so with current year Y the entries run Y, Y-1 down to Y-30.
        // That gives 31 years plus the catch-all, 32 entries in all.
        for (year in currentYear downTo stopYear) {
            yearList.add("$year" + "年")
        }
        // Each entry is drawn in the item_name view of the item_spinner row layout.
        val yearAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, yearList)
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).adapter = yearAdapter
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only this spinner's first selection callback is skipped. Every later callback
                // re-runs the filter with the current text and both spinner values.
                if (!isFirstOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    // Negating true gives false, and nothing sets the flag back. This branch
                    // therefore runs at most once for each view instance.
                    isFirstOpen = !isFirstOpen
                }
            }
        }

        //初始化月份
        val monthList = mutableListOf<String>()
        // Position 0 is the catch-all that getFilterMonth maps to an empty string. Months 1 to 12
        // follow, for 13 entries in all.
        monthList.add("所有月份")
        for (month in 1..12) {
            monthList.add("$month" + "月")
        }
        val monthAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, monthList)
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).adapter = monthAdapter
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The month spinner has its own flag, so its initial callback is skipped too.
                if (!isFirstMonthOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    // This is the same one-shot flip as the year flag. It is kept separate so that
                    // each spinner's initial callback is dropped on its own.
                    isFirstMonthOpen = !isFirstMonthOpen
                }
            }
        }
    }

    /**
     * This constructor is used when the view is inflated from XML. It repeats the code
     * constructor's wiring line for line.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.header_filter_search, this)
        findViewById<ImageView>(R.id.header_submit).setOnClickListener {
            Tool.hideKeyboardFrom(it.context, it)
            onFilterListener?.let {
                val searchStr = findViewById<EditText>(R.id.header_search).text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
        }
        findViewById<EditText>(R.id.header_search).setOnEditorActionListener { v, _, _ ->
            Tool.hideKeyboardFrom(v.context, v)
            onFilterListener?.let {
                val searchStr = v.text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
            true
        }

        //初始化年份
        val yearList = mutableListOf<String>()
        yearList.add("所有年份")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val stopYear = currentYear - 30
        for (year in currentYear downTo stopYear) {
            yearList.add("$year" + "年")
        }
        val yearAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, yearList)
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).adapter = yearAdapter
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // As in the first constructor, the flag gates the filter call so that the
                // layout-time selection does not fire it.
                if (!isFirstOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    isFirstOpen = !isFirstOpen
                }
            }
        }

        //初始化月份
        val monthList = mutableListOf<String>()
        monthList.add("所有月份")
        for (month in 1..12) {
            monthList.add("$month" + "月")
        }
        val monthAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, monthList)
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).adapter = monthAdapter
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (!isFirstMonthOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    isFirstMonthOpen = !isFirstMonthOpen
                }
            }
        }
    }

    /**
     * This constructor also takes a default style attribute. Its setup is a copy of the other
     * constructors.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.header_filter_search, this)
        findViewById<ImageView>(R.id.header_submit).setOnClickListener {
            Tool.hideKeyboardFrom(it.context, it)
            onFilterListener?.let {
                val searchStr = findViewById<EditText>(R.id.header_search).text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
        }
        findViewById<EditText>(R.id.header_search).setOnEditorActionListener { v, _, _ ->
            Tool.hideKeyboardFrom(v.context, v)
            onFilterListener?.let {
                val searchStr = v.text.toString().trim()
                it(searchStr, getFilterYear(), getFilterMonth()) }
            true
        }

        //初始化年份
        val yearList = mutableListOf<String>()
        yearList.add("所有年份")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val stopYear = currentYear - 30
        for (year in currentYear downTo stopYear) {
            yearList.add("$year" + "年")
        }
        val yearAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, yearList)
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).adapter = yearAdapter
        findViewById<AppCompatSpinner>(R.id.filter_year_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The year flag is a field shared with the other constructors' listeners, but only
                // one constructor runs per instance, so only this listener reads it.
                if (!isFirstOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    isFirstOpen = !isFirstOpen
                }
            }
        }

        //初始化月份
        val monthList = mutableListOf<String>()
        monthList.add("所有月份")
        for (month in 1..12) {
            monthList.add("$month" + "月")
        }
        val monthAdapter = ArrayAdapter(context, R.layout.item_spinner, R.id.item_name, monthList)
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).adapter = monthAdapter
        findViewById<AppCompatSpinner>(R.id.filter_month_spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // As with the year spinner, the first month callback only clears the flag, and
                // every later one runs the filter.
                if (!isFirstMonthOpen){
                    onFilterListener?.let {
                        val searchStr = findViewById<EditText>(R.id.header_search).text.toString()
                            .trim()
                        it(searchStr, getFilterYear(), getFilterMonth())
                    }
                }
                else{
                    isFirstMonthOpen = !isFirstMonthOpen
                }
            }
        }

    }

    /**
     * A null or empty title hides the title view entirely rather than showing blank text. Any
     * other title makes the view visible again and sets the text.
     */
    fun setTitle(title: String?) {
        val textView = findViewById<TextView>(R.id.header_title)
        if (title.isNullOrEmpty()) {
            textView.visibility = GONE
        } else {
            textView.visibility = VISIBLE
            textView.text = title
        }
    }

    /**
     * Stores the callback. Later triggers call it with search text, year and month, in that order,
     * and calling filter again replaces the earlier callback.
     */
    fun filter(onFilter: (searchStr: String, selectedYear: String, selectedMonth: String ) -> Unit) {
        onFilterListener = onFilter
    }

    /**
     * Each hide method sets its part to GONE, so the part also takes no space. Nothing in this
     * class makes a hidden part visible again.
     */
    fun hideSearch() {
        val layout = findViewById<LinearLayout>(R.id.header_search_part)
        layout.visibility = GONE
    }

    fun hideSearchBox() {
        val layout = findViewById<RelativeLayout>(R.id.header_search_box)
        layout.visibility = GONE
    }

    fun hideFilterPart() {
        val layout = findViewById<LinearLayout>(R.id.header_filter_part)
        layout.visibility = GONE
    }

    /**
     * Reads the spinner's selected entry. The catch-all gives an empty string, meaning no year
     * filter, and any other entry loses its year suffix, so the entry for year Y gives "Y". The
     * returns inside let leave this method directly.
     */
    fun getFilterYear():String{
        return findViewById<AppCompatSpinner>(R.id.filter_year_spinner).selectedItem.toString().let{
            if (it == "所有年份"){
                return ""
            }
            else{
                return it.replace("年","",true)
            }
        }
    }

    /**
     * This follows the same mapping as getFilterYear, but pads the number to two digits. The entry
     * for month 3 loses its suffix to give "3", toInt gives 3, and "%02d" gives "03", while month
     * 12 stays "12".
     */
    fun getFilterMonth():String{
        return findViewById<AppCompatSpinner>(R.id.filter_month_spinner).selectedItem.toString().let{
            if (it == "所有月份"){
                return ""
            }
            else{
                val monthStr = it.replace("月","",true)
                return "%02d".format(monthStr.toInt())
            }
        }
    }
}
