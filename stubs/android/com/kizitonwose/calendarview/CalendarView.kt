// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview.CalendarView), which no
// registry here serves. It shows one month at a time: the month header (cv_monthHeaderResource)
// and a grid of day cells (cv_dayViewResource), seven to a row, made and filled by the binders.
// Scrolling to a month, the arrows' smooth scroll and a horizontal swipe all change the month
// shown, and the month scroll listener hears of each change, as the library's does.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.valterel.kahunas.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.abs

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    var dayViewResource = 0
    var monthHeaderResource = 0

    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; showMonth() }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; showMonth() }

    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    var outDateStyle = OutDateStyle.END_OF_ROW
        set(value) { field = value; showMonth() }

    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek = DayOfWeek.MONDAY
    private var month: CalendarMonth? = null
    private val cells = ArrayList<Pair<CalendarDay, ViewContainer>>()

    private val swipes = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val shown = month?.yearMonth ?: return false
            if (abs(velocityX) <= abs(velocityY)) return false
            smoothScrollToMonth(if (velocityX < 0) shown.plusMonths(1) else shown.minusMonths(1))
            return true
        }
    })

    init {
        orientation = VERTICAL
        val values = context.obtainStyledAttributes(attrs, R.styleable.CalendarView)
        dayViewResource = values.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        monthHeaderResource = values.getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
        values.recycle()
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        scrollToMonth(month?.yearMonth ?: startMonth)
    }

    /** Shows this month (kept within the range set up), and tells the listener when it changed. */
    fun scrollToMonth(target: YearMonth) {
        val start = startMonth ?: return
        val end = endMonth ?: return
        val wanted = if (target.isBefore(start)) start else if (target.isAfter(end)) end else target
        val changed = month?.yearMonth != wanted
        month = makeMonth(wanted)
        showMonth()
        if (changed) {
            val shown = month!!
            post { if (month == shown) monthScrollListener?.invoke(shown) }
        }
    }

    fun smoothScrollToMonth(target: YearMonth) = scrollToMonth(target)

    fun findFirstVisibleMonth(): CalendarMonth? = month

    fun findLastVisibleMonth(): CalendarMonth? = month

    fun findFirstVisibleDay(): CalendarDay? = month?.weekDays?.firstOrNull()?.firstOrNull()

    fun findLastVisibleDay(): CalendarDay? = month?.weekDays?.lastOrNull()?.lastOrNull()

    fun notifyDateChanged(date: LocalDate, owner: DayOwner = DayOwner.THIS_MONTH) {
        cells.filter { it.first.date == date }.forEach { bindDay(it.first, it.second) }
    }

    fun notifyCalendarChanged() {
        cells.forEach { bindDay(it.first, it.second) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (swipes.onTouchEvent(ev)) return true
        return super.dispatchTouchEvent(ev)
    }

    private fun makeMonth(yearMonth: YearMonth): CalendarMonth {
        val first = yearMonth.atDay(1)
        val lead = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        val days = ArrayList<CalendarDay>()
        for (i in lead downTo 1) days.add(CalendarDay(first.minusDays(i.toLong()), DayOwner.PREVIOUS_MONTH))
        for (d in 1..yearMonth.lengthOfMonth()) days.add(CalendarDay(yearMonth.atDay(d), DayOwner.THIS_MONTH))
        val wanted = when (outDateStyle) {
            OutDateStyle.END_OF_ROW -> (days.size + 6) / 7 * 7
            OutDateStyle.END_OF_GRID -> 42
            OutDateStyle.NONE -> days.size
        }
        var next = yearMonth.atEndOfMonth()
        while (days.size < wanted) {
            next = next.plusDays(1)
            days.add(CalendarDay(next, DayOwner.NEXT_MONTH))
        }
        return CalendarMonth(yearMonth, days.chunked(7))
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindDay(day: CalendarDay, container: ViewContainer) =
        (dayBinder as DayBinder<ViewContainer>).bind(container, day)

    /** Builds the shown month's views afresh: the header, then one row of cells a week. */
    @Suppress("UNCHECKED_CAST")
    private fun showMonth() {
        val shown = month ?: return
        if (startMonth == null) return
        // The grid follows the current first day of the week and out-date style.
        month = makeMonth(shown.yearMonth)
        removeAllViews()
        cells.clear()
        val inflater = LayoutInflater.from(context)
        val headerBinder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
        if (headerBinder != null && monthHeaderResource != 0) {
            val header = inflater.inflate(monthHeaderResource, this, false)
            addView(header)
            headerBinder.bind(headerBinder.create(header), month!!)
        }
        val binder = dayBinder as DayBinder<ViewContainer>? ?: return
        if (dayViewResource == 0) return
        month!!.weekDays.forEach { week ->
            val row = LinearLayout(context)
            row.orientation = HORIZONTAL
            week.forEach { day ->
                val cell = inflater.inflate(dayViewResource, row, false)
                cell.layoutParams = LayoutParams(0, cell.layoutParams?.height ?: LayoutParams.WRAP_CONTENT, 1f)
                row.addView(cell)
                val container = binder.create(cell)
                cells.add(day to container)
                binder.bind(container, day)
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
