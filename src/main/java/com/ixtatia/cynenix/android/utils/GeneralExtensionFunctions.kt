/*
 * Small View, date and number extensions: two Snackbar helpers, a day-and-month window check, and
 * a Double to BigDecimal conversion.
 */
package com.ixtatia.cynenix.android.utils

import android.annotation.SuppressLint
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View

import com.ixtatia.cynenix.android.R

import org.jetbrains.anko.backgroundColor

import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale

@SuppressLint("ResourceAsColor")
fun View.customSnack(
    msg: String,
    duration: Int = Snackbar.LENGTH_SHORT
): Snackbar {
    // The bar gets its colours but is not shown; the caller must call show() on the returned
    // Snackbar.
    val snackbar = Snackbar.make(this, msg, duration)
    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.botticelli))
    val sbView = snackbar.view
    sbView.backgroundColor = ContextCompat.getColor(context, R.color.warm_grey)
    return snackbar
}

fun View.snack(
    msg: String,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    val snackbar = Snackbar.make(this, msg, duration)
    snackbar.show()
}

fun isHolidayTime(vararg params: Int): Boolean {
    val cal = Calendar.getInstance(Locale.GERMAN)
    val day = cal[Calendar.DAY_OF_MONTH]
    val month = cal[Calendar.MONTH]

    // params[0] is the last day and params[1] the 1-based month (Calendar.MONTH is zero-based,
    // hence + 1), and fewer than two values throws. Example: (6, 1) is true from 1 to 6 January.
    if (day <= params[0] && month + 1 == params[1]) {
        return true
    }
    return false
}

fun Double.toBigDecimal(): BigDecimal = BigDecimal.valueOf(this);
