// Stand-in for the model classes of kizitonwose CalendarView 1.x (com.kizitonwose.calendarview.model),
// which no registry here serves: a day of the grid with the month it belongs to, a month as its
// weeks of days, and the two grid options the app sets.
package com.kizitonwose.calendarview.model

import java.io.Serializable
import java.time.LocalDate
import java.time.YearMonth

/** Whose day a grid cell shows: the month's own, or a neighbouring month's filling a row. */
enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** How the last row is filled: to the end of the row, to six rows, or not at all. */
enum class OutDateStyle { END_OF_ROW, END_OF_GRID, NONE }

data class CalendarDay(val date: LocalDate, val owner: DayOwner) : Serializable {
    val day: Int
        get() = date.dayOfMonth
}

data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) : Serializable {
    val year: Int
        get() = yearMonth.year
    val month: Int
        get() = yearMonth.monthValue
}
