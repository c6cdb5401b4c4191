// Stand-in for the YearMonth helpers of kizitonwose CalendarView 1.x (com.kizitonwose.calendarview.utils).
package com.kizitonwose.calendarview.utils

import java.time.YearMonth

val YearMonth.next: YearMonth
    get() = plusMonths(1)

val YearMonth.previous: YearMonth
    get() = minusMonths(1)
