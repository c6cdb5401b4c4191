/*
 * Gathers shared Android helpers into one object: animated navigation over a NavController, alert
 * and failure dialogs, a storage permission check, keyboard hiding, file-type and icon lookup,
 * date, time and duration string conversions, and a live decimal-place limiter for EditText
 * fields. Navigation flows openDoc → topNavController → navigateTo → getNavOptions. Dialogs are
 * built on the main thread through runOnUiThread or MainScope, so callers on other threads can use
 * them. getFileIcon builds on getFileType, and addDecimalLimiter runs decimalLimiter after every
 * edit. The plain functions at the end forward to the extensions, so callers can pass the receiver
 * as the first argument.
 */
package com.valterel.kahunas.supportingFiles

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.util.Linkify
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.google.gson.Gson

import io.gleap.Gleap

import java.text.DecimalFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Extension functions, added here for use across the whole app
 */

object Extensions {

    /**
     * Intent extra key under which switchToActivity stores the caller's Bundle; the started
     * activity must read its arguments with this same key.
     */
    private const val ARGUMENTS = "kArguments"

    /**
     * Resolves the NavController that belongs to the R.id.nav_host_fragment view in this
     * activity's layout; the Navigation library throws if that view is missing or holds no
     * controller.
     */
    fun AppCompatActivity.topNavController(): NavController =
        findNavController(R.id.nav_host_fragment)

    fun AppCompatActivity.openDoc(fileUrl: String, title: String = "") {
        // The PDF destination receives the URL and title under the keys "docUrl" and "title".
        // animated = false opens it without the slide transitions.
        topNavController().navigateTo(
            R.id.PDFViewFragment,
            bundleOf("docUrl" to fileUrl, "title" to title),
            animated = false
        )
    }

    /**
     * Check and request storage permission
     */
    fun Activity.hasStoragePermissions(): Boolean {
        // Only the read permission is checked, but both read and write are requested, so a granted
        // read is enough to return true.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1. The user's answer arrives later in the activity's
            // onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
            // False means a permission prompt has just been launched; the caller has to retry its
            // action after the user answers.
            return false
        }

        return true
    }

    /**
     * Navigate to fragment using nav controller
     * @param animated: Enable/ Disable navigation animation
     */
    fun NavController.navigateTo(resId: Int, args: Bundle? = null, animated: Boolean = true) {
        // When animated is true, getNavOptions supplies the four slide animations; when it is
        // false, null options leave navigate with no custom transitions.
        val navOptions = when (animated) {
            true -> getNavOptions()
            else -> null
        }

        return this.navigate(resId, args, navOptions)
    }

    /**
     * Wraps the navigation in a coroutine on MainScope, whose dispatcher is Dispatchers.Main, so a
     * caller on any thread can use it; the navigation runs after the main thread's current work
     * finishes.
     */
    fun Fragment.navigate(resId: Int, args: Bundle? = null) {
        MainScope().launch { findNavController().navigateTo(resId, args) }
    }

    /**
     * Enter and exit slide right-to-left on forward navigation; the pop animations mirror them so
     * that going back slides left-to-right.
     */
    private fun getNavOptions(): NavOptions {
        return NavOptions.Builder()
            .setEnterAnim(R.anim.enter_from_right)
            .setExitAnim(R.anim.exit_to_left)
            .setPopEnterAnim(R.anim.enter_from_left)
            .setPopExitAnim(R.anim.exit_to_right)
            .build()
    }

    /**
     * Get current activity from context
     */
    fun Context.getActivity(): AppCompatActivity? = when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> baseContext?.getActivity()
        else -> null
    }

    /**
     * Chooses between logging out and showing one of two dialogs, based on phrases in the message
     * text. Every match ignores case.
     */
    fun Activity.showFailureMessage(message: String?) {
        // Only when DataManager.isDebuggable() is true, the raw message is shown first in a plain
        // dialog, and the phrase checks below still run afterwards.
        if (DataManager.isDebuggable()) {
            runOnUiThread {
                val dialogAlert = AlertDialog.Builder(this).apply {
                    setTitle(KIOThemeManager.shared.getAppTitle())
                    setMessage(message)
                    setPositiveButton("Ok") { _, _ -> }
                    setCancelable(true)
                }
                dialogAlert.create().show()
            }
        } else {
            // In non-debug builds, messages about failing to resolve a host return here with no
            // dialog at all.
            if ((message ?: "").contains("resolve host", true)) return
        }

        when {
            (message ?: "").contains("Login again", true) -> this.logoutAndMoveToLogin()

            // A non-empty message that does not already tell the user to contact someone gets a
            // plain Ok dialog. Empty or null messages, and messages that do mention contact, fall
            // through to the support dialog.
            !message.isNullOrEmpty() &&
                    !message.contains("contact support", true) &&
                    !message.contains("contact info@", true) &&
                    !message.contains("Please contact", true)
                -> {

                // runOnUiThread lets network callbacks on background threads call this method;
                // builders must run on the main thread.
                runOnUiThread {
                    val dialogAlert = AlertDialog.Builder(this).apply {
                        setTitle(KIOThemeManager.shared.getAppTitle())
                        setMessage(message)
                        setPositiveButton("Ok") { _, _ -> }
                        setCancelable(true)
                    }
                    dialogAlert.create().show()
                }
            }

            else ->
                runOnUiThread {
                    // The fallback text is used only for a null message; an empty string is shown
                    // as it is.
                    val dialogAlert = AlertDialog.Builder(this).apply {
                        setTitle(KIOThemeManager.shared.getAppTitle())
                        setMessage(
                            message
                                ?: "Something went wrong.\nPlease contact support for help"
                        )
                        // The positive button opens the support widget through contactSupport;
                        // Cancel only dismisses.
                        setPositiveButton("Contact support") { _, _ -> this@showFailureMessage.contactSupport() }

                        setNeutralButton("Cancel") { _, _ -> }
                        setCancelable(true)
                    }
                    dialogAlert.create().show()
                }
        }
    }

    /**
     * Shows a message with no buttons, so the user closes it by tapping outside the dialog or
     * pressing back.
     */
    fun Activity.showInfoMessage(title: String? = null, message: String) {
        runOnUiThread {
            val dialogAlert = AlertDialog.Builder(this) // context
                .apply {
                    setTitle(title)
                    // Html.fromHtml renders markup such as <b> or <br>; the trim drops the leading
                    // and trailing newlines it adds around block tags.
                    setMessage(android.text.Html.fromHtml(message)?.trim('\n'))
                    setCancelable(true)
                }

            dialogAlert.create().show()
        }
    }

    private fun Activity.contactSupport() {
        // Opens the Gleap SDK's feedback UI from whatever screen is current.
        Gleap.getInstance().open()
    }

    /**
     * Precondition: the receiver must be an AppCompatActivity, because of the cast below.
     */
    fun Activity.logoutAndMoveToLogin() {
        DataManager.shared.logoutUser()
        // Clears the session first, so the scene delegate picks its next screen from the
        // logged-out state.
        KIOSceneDelegate.shared.setCurrentActivityFrom(this as AppCompatActivity)
    }

    /**
     * Starts cls with args under ARGUMENTS and finishes this activity, so back does not return to
     * it.
     */
    fun Activity.switchToActivity(cls: Class<*>, args: Bundle? = null) {
        val intent = Intent(this, cls)
        // A push that opened this activity with a "land_at" value containing "category" is carried
        // over. It is rebuilt by KIONotification.initWithPush and passed on as JSON under
        // "push_notification".
        if (this.intent?.extras?.getString("land_at")?.contains("category") == true) {
            try {
                KIONotification.initWithPush(this.intent?.extras?.getString("land_at") ?: "")
                    ?.let {
                        intent.putExtra("push_notification", Gson().toJson(it))
                    }
            } catch (e: Exception) {
                // A parse failure is only printed; the switch to the new activity still goes ahead
                // without the push extra.
                e.printStackTrace()
            }
        }
        intent.putExtra(ARGUMENTS, args)
        startActivity(intent)
        finish()
    }

    /**
     * General dialog builder. Each button is added only when its title is non-null, and null
     * actions just dismiss.
     */
    fun Activity.showAlert(
        title: String? = null,
        message: String? = null,
        positiveTitle: String? = null,
        positiveAction: DialogInterface.OnClickListener? = null,
        neutralTitle: String? = null,
        neutralAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null,
        negativeAction: DialogInterface.OnClickListener? = null
    ) {
        try {
            // MainScope puts the dialog work on the main thread, so callers on other threads can
            // show alerts.
            MainScope().launch {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@showAlert)

                // set title if added
                title?.let { dialogBuilder.setTitle(it) }

                // set message if added
                message?.let { dialogBuilder.setMessage(message) }

                // check positive action
                if (positiveTitle != null) {
                    dialogBuilder.setPositiveButton(positiveTitle, positiveAction)
                    // Any button makes the dialog non-cancelable, so the user must pick a button.
                    // With no buttons the builder's default of cancelable stays.
                    dialogBuilder.setCancelable(false)
                }

                // check negative action
                if (negativeTitle != null) {
                    dialogBuilder.setNegativeButton(negativeTitle, negativeAction)
                    dialogBuilder.setCancelable(false)
                }

                // check neutral action
                if (neutralTitle != null) {
                    dialogBuilder.setNeutralButton(neutralTitle, neutralAction)
                    dialogBuilder.setCancelable(false)
                }
                // The message view and the buttons are created by create() and show(), so the
                // lookups below must come after show().
                val alert: AlertDialog = dialogBuilder.create()
                alert.show()

                //make hyperlinks clickable
                val view = alert.findViewById<View>(android.R.id.message)
                // Sets all link kinds, such as web, email and phone, and makes the message
                // selectable so text can be copied.
                if (view is TextView) {
                    view.autoLinkMask = Linkify.ALL
                    view.setTextIsSelectable(true)
                }

                // With no accent colour the buttons keep the theme colours. The safe calls skip
                // the button slots that were never set.
                KIOThemeManager.shared.accentColor()?.let {
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                        ?.setTextColor(it)
                    alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        ?.setTextColor(it)
                    alert.getButton(AlertDialog.BUTTON_NEUTRAL)
                        ?.setTextColor(it)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null view leaves a null window token, so the hide request does nothing; otherwise the
     * keyboard is hidden and focus leaves the field.
     */
    fun Activity.closeSoftKeyboard(view: EditText?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((view)?.windowToken, 0)
        view?.clearFocus()
    }

    fun Float.toShortString(): String {
        // Keeps at most one decimal and drops a trailing zero: 3.14f gives "3.1", 2.0f gives "2".
        // The decimal separator follows the default locale.
        val decimal = DecimalFormat("#0.#")
        return decimal.format(this)
    }

    /**
     * Accepts a comma as the decimal separator: "1,5" gives 1.5f. Text that does not parse gives
     * null.
     */
    fun String.floatOrNull(): Float? = this.replace(",", ".").toFloatOrNull()

    fun String.getFileType(): KIOFileType {
        // getFileExtensionFromUrl takes the extension from the URL path, ignoring query and
        // fragment. With no extension it returns an empty string, which lands in Other.
        return when (MimeTypeMap.getFileExtensionFromUrl(this).lowercase()) {
            "jpg", "jpeg", "png", "heic", "heif", "webp" -> KIOFileType.Photo
            "mp4", "avi", "mov", "qt", "mpg", "mpeg", "m3u8" -> KIOFileType.Video
            "m4a", "mp3", "wav", "wave" -> KIOFileType.Audio
            "doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf" -> KIOFileType.Document
            else -> KIOFileType.Other
        }
    }

    /**
     * The receiver is not used. A yyyy-MM-dd string gives a full month name and a two-digit day,
     * for example "March 05", and adds ", yyyy" only when the year differs from the current one.
     */
    fun String.toExtendedDateFormat(dateString: String): String {
        val currentDate = Calendar.getInstance()
        val date = Calendar.getInstance()
        // Month names come from the default locale, because no locale is passed to the formatters.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        var formattedDate = dateString

        // The ParsePosition form returns null on bad input instead of throwing, so an unparseable
        // string is returned unchanged.
        dateFormat.parse(dateString, ParsePosition(0))?.let {
            date.time = it

            if (date[Calendar.YEAR] == currentDate[Calendar.YEAR]) {
                formattedDate = SimpleDateFormat("MMMM dd").format(it)
            } else {
                formattedDate = SimpleDateFormat("MMMM dd, yyyy").format(it)
            }
        }

        return formattedDate
    }

    fun String.getFileIcon(): Int {
        // Photos and Other both fall to the generic article icon; only documents are split further
        // by extension.
        return when (this.getFileType()) {
            KIOFileType.Document -> {
                when (MimeTypeMap.getFileExtensionFromUrl(this).lowercase()) {
                    "doc", "docx" -> R.drawable.vault_icon_doc
                    "pdf" -> R.drawable.ic_vault_icon_pdf
                    "xls", "xlsx" -> R.drawable.vault_icon_xls
                    else -> R.drawable.vault_icon_article
                }
            }
            KIOFileType.Video -> R.drawable.vault_icon_video
            KIOFileType.Audio -> R.drawable.ic_vault_icon_mp3
            else -> R.drawable.vault_icon_article
        }
    }

    /**
     * Recolours the fill of the view argument, not the receiver. Its background must be a
     * GradientDrawable, or the cast throws.
     */
    fun View.changeDrawableBackgroundColor(view: View, color: Int) {
        val gradientDrawable = view.background as GradientDrawable
        gradientDrawable.setColor(color)
    }

    fun View.changeDrawableStrokeColor(view: View, color: Int) {
        val gradientDrawable = view.background as GradientDrawable
        // mutate() gives this view its own drawable state, so the stroke change does not spread to
        // other views that share the same drawable resource.
        gradientDrawable.mutate()
        // The stroke width is 2 pixels, not dp.
        gradientDrawable.setStroke(2, color)
    }

    /**
     * The receiver is ignored and only number is padded: 7 gives "07", 12 gives "12".
     */
    fun Int.addZeroBeforeNumber(number: Int): String {
        return when {
            number < 10 -> "0${number}"
            else -> number.toString()
        }
    }

    fun String.changeExtendedToShortFormat(date: String): String {
        // The input is read as UTC in "yyyy-MM-dd HH:mm:ss". DateTime.parse throws
        // IllegalArgumentException when the text does not match.
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.getDefault()).withZone(
            DateTimeZone.UTC)
        val formattedDate: DateTime = DateTime.parse(date, formatter)
        // The parsed DateTime keeps the UTC zone, so the day shown is the UTC day, formatted as "5
        // Mar, 2024".
        return formattedDate.toString("d MMM, yyyy")
    }

    fun String.changeExtendedDateToTime(date: String): String {
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.getDefault()).withZone(
            DateTimeZone.UTC)
        val formattedDate: DateTime = DateTime.parse(date, formatter)
        // toLocalTime keeps the UTC fields, so "… 14:05:00" gives "14:05" no matter the device
        // time zone.
        return formattedDate.toLocalTime().toString("HH:mm")
    }

    internal fun Context.getColorCompat(color: Int) = ContextCompat.getColor(this, color)

    /**
     * Matches the class name against every entry ActivityManager lists; only the context argument
     * is used, not the receiver.
     */
    fun Context.isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun Context.toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns seconds, and the receiver is unused. "2:30" gives 150, "45" gives 45, and "0", an
     * empty string or text that does not parse gives 0.
     */
    fun String.convertRestTimerToDuration(value: String) : Int{
        var totalDuration = 0

        if (value != "0" && value.isNotEmpty()) {
            val splited = value.split(":")
            // Only the first two parts count, so "1:02:03" is read as 1 minute 2 seconds, giving
            // 62.
            if(splited.size > 1){
                val mins = splited[0]
                val seconds = splited[1]

                val minsVal = (mins.toIntOrNull() ?: 0)
                val secondsVal =  (seconds.toIntOrNull() ?: 0)
                val totalSeconds = (minsVal * 60) + secondsVal
                totalDuration = totalSeconds
            }
            else{
                totalDuration = value.toIntOrNull() ?: 0
            }
        }
        return totalDuration
    }

    fun String.convertTimerToMins(value: String): String {
        // "1:30:00" gives "1h 30min" and "45:10" gives "45 min". Any other number of parts, "0" or
        // an empty string gives "0h 0min"; toInt throws NumberFormatException on non-numeric
        // parts.
        return if (value != "0" && value.isNotEmpty()) {
            val splited = value.split(":")
            if (splited.size == 3) {
                val hour = splited[0].toInt()
                val minitues = splited[1].toInt()
                val seconds = splited[2].toInt()
                "${hour}h ${minitues}min"
            } else if (splited.size == 2) {
                val minutes = splited[0].toInt()
                val seconds = splited[1].toInt()
                "${minutes} min"
            } else "0h 0min"
        } else "0h 0min"
    }

    /**
     * Uses the mins argument and ignores the receiver. It returns hours, leftover minutes and a
     * label: 135 gives ["2", "15", "2h 15min"], 60 gives ["1", "0", "1h"], 0 gives ["0", "0",
     * "0min"].
     */
    fun Long.getHoursAndMins(mins: Long): ArrayList<String> {
        // Negative input throws IllegalArgumentException; zero is allowed.
        require(mins >= 0) { "Duration must be greater than zero!" }

        val hours = TimeUnit.MINUTES.toHours(mins)
        // Whole hours are taken back out to leave the minutes under 60: 135 − 120 = 15.
        val remainMinutes = mins - TimeUnit.HOURS.toMinutes(hours)
        val result = TimeUnit.MINUTES.toMinutes(remainMinutes)

        val arrayListResult = ArrayList<String>()
        arrayListResult.add(hours.toString())
        arrayListResult.add(result.toString())

        val minutes = StringBuilder()
        if (hours.toInt() != 0 && result.toInt() != 0) {
            minutes.append("${hours}h ${result}min")
        } else {
            if (hours.toInt() != 0 && result.toInt() == 0) {
                minutes.append("${hours}h")
            } else if (hours.toInt() == 0 && result.toInt() != 0) {
                minutes.append("${result}min")
            } else {
                minutes.append("0min")
            }
        }
        arrayListResult.add(minutes.toString())

        return arrayListResult
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through getColorCompat.
     */
    internal fun TextView.setTextColorRes(color: Int) = setTextColor(context.getColorCompat(color))

    /**
     * Limits how many digits may follow the decimal point in this EditText;
     * any extra input is dropped as it is typed.
     */

    fun EditText.addDecimalLimiter(maxLimit: Int = 2) {
        val editText = this
        // Add a TextWatcher to listen for changes
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // Runs after every edit, including the setText below. That second pass finds the text
            // already limited, so newInput equals input and the calls stop.
            override fun afterTextChanged(s: Editable?) {
                val input = editText.text!!.toString()

                // Check if empty
                if (input.isEmpty()) return

                val newInput = decimalLimiter(input,maxLimit)
                // Update EditText with filtered input
                if (newInput != input) {
                    editText.setText(newInput)
                    // setText puts the cursor at the start, so it is moved back to the end where
                    // typing continues.
                    editText.setSelection(editText.text!!.length)
                }
            }
        })

    }
    /**
     * Turns "," into "." and pads a leading "." to "0.", so ".5" becomes "0.5". More than one
     * separator drops the one just typed before the cursor (the last character when there is none
     * there), which undoes that keystroke. Otherwise digits after the point are cut at the i-th, so
     * "1.2345" with i = 2 gives "1.23". Throws on an empty string, so callers must check for empty
     * first.
     */
    fun EditText.decimalLimiter(string: String, i: Int): String {
        // Converting commas first lets the separator checks below test only '.'.
        var str = string.replace(",", ".")

        if (str[0] == '.')
            str = "0$str"

        val max = str.length

        var rFinal = ""
        var after = false
        var count = 0
        val decimalSeparators = ".,"

        var decimalCount = 0

        for (element in str) {
            if (decimalSeparators.contains(element.toString()))
                decimalCount += 1
        }
        // Two or more points can only come from a keystroke, since every earlier state was
        // limited, so that keystroke is undone.
        if (decimalCount > 1) {
            // The cursor's index in str, which may have gained a leading "0".
            val typed = selectionStart - 1 + str.length - string.length
            // The leading-zero shift keeps the cursor index right: text ".5." with the cursor at 3
            // becomes "0.5.", giving typed = 3 − 1 + 4 − 3 = 3, and removing that '.' leaves
            // "0.5".
            rFinal = if (typed in str.indices && str[typed] == '.') str.removeRange(typed, typed + 1) else str.dropLast(1)

        } else {
            // Digits before the point are all copied. After the point, copying stops once more
            // than i digits are seen: "12.5" with i = 0 gives "12.", so the point stays while the
            // digit is dropped.
            for (index in 0 until max) {
                val k = str[index]
                if (after || k == '.') {
                    if (k == '.')
                        after = true
                    else {
                        count++
                        if (count > i)
                            break
                    }
                }
                rFinal += k
            }
        }
        return rFinal
    }


    fun Float.roundTwoDecimals(number: Float):Float {
        // Rounds the number argument, not the receiver, half up: 1.236 → 123.6 → 124 → 1.24f.
        return (Math.round(number * 100.0) / 100.0f)
    }

    /**
     * showAlert with its buttons named by role: ok is the positive button, cancel the neutral one
     * and danger the negative one.
     */
    fun Activity.showAlert(
        title: String?,
        okLabel: String?,
        okHandler: DialogInterface.OnClickListener?,
        cancelLabel: String?,
        cancelHandler: DialogInterface.OnClickListener?,
        dangerLabel: String?,
        dangerHandler: DialogInterface.OnClickListener?
    ) = showAlert(title, null, okLabel, okHandler, cancelLabel, cancelHandler, dangerLabel, dangerHandler)

    /** navigateTo with the arguments named bundle, as some callers name them. */
    fun NavController.navigateTo(resId: Int, bundle: Bundle?) = navigateTo(resId, args = bundle)

    /** showAlert with a second button named as the cancel one: the negative button. */
    fun Activity.showAlert(
        title: String?,
        message: String?,
        positiveTitle: String?,
        positiveAction: DialogInterface.OnClickListener?,
        cancelText: String?,
        cancelListener: DialogInterface.OnClickListener?
    ) = showAlert(title, message, positiveTitle, positiveAction, negativeTitle = cancelText, negativeAction = cancelListener)

    // Plain forms of the extensions above, for the callers that pass the receiver first.

    @JvmName("topNavControllerOf")
    fun topNavController(activity: AppCompatActivity): NavController = activity.topNavController()

    @JvmName("getActivityOf")
    fun getActivity(context: Context): AppCompatActivity? = context.getActivity()

    @JvmName("openDocOf")
    fun openDoc(activity: AppCompatActivity, fileUrl: String, title: String = "") = activity.openDoc(fileUrl, title)

    @JvmName("navigateToOf")
    fun navigateTo(navController: NavController, resId: Int, args: Bundle? = null, animated: Boolean = true) =
        navController.navigateTo(resId, args, animated)

    @JvmName("showFailureMessageOf")
    fun showFailureMessage(activity: Activity, message: String?) = activity.showFailureMessage(message)

    /**
     * Same argument order as the extension, so any subset of the three buttons can be set by name.
     */
    @JvmName("showAlertOf")
    fun showAlert(
        activity: Activity,
        title: String? = null,
        message: String? = null,
        positiveTitle: String? = null,
        positiveAction: DialogInterface.OnClickListener? = null,
        neutralTitle: String? = null,
        neutralAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null,
        negativeAction: DialogInterface.OnClickListener? = null
    ) = activity.showAlert(title, message, positiveTitle, positiveAction, neutralTitle, neutralAction, negativeTitle, negativeAction)

    /** showAlert with its buttons named by side (AddFoodFragment): right is the positive button, left the negative one. */
    @JvmName("showAlertBySide")
    fun showAlert(
        activity: Activity,
        title: String? = null,
        message: String? = null,
        rightBtnText: String? = null,
        rightBtnCallback: DialogInterface.OnClickListener? = null,
        leftBtnText: String? = null,
        leftBtnCallback: DialogInterface.OnClickListener? = null
    ) = activity.showAlert(title, message, rightBtnText, rightBtnCallback, null, null, leftBtnText, leftBtnCallback)

    /** The one-button form, so that a trailing lambda is the action of that button. */
    fun showAlert(activity: Activity, title: String?, message: String?, positiveTitle: String?, positiveAction: DialogInterface.OnClickListener?) =
        activity.showAlert(title, message, positiveTitle, positiveAction)

    @JvmName("closeSoftKeyboardOf")
    fun closeSoftKeyboard(activity: Activity, view: EditText?) = activity.closeSoftKeyboard(view)

    @JvmName("isServiceRunningOf")
    fun isServiceRunning(context: Context, serviceContext: Context, serviceClass: Class<*>) = context.isServiceRunning(serviceContext, serviceClass)

    @JvmName("toShortStringOf")
    fun toShortString(value: Float): String = value.toShortString()

    @JvmName("floatOrNullOf")
    fun floatOrNull(text: String): Float? = text.floatOrNull()

    @JvmName("getFileTypeOf")
    fun getFileType(url: String): KIOFileType = url.getFileType()

    @JvmName("changeExtendedToShortFormatOf")
    fun changeExtendedToShortFormat(receiver: String, date: String): String = receiver.changeExtendedToShortFormat(date)

    @JvmName("changeExtendedDateToTimeOf")
    fun changeExtendedDateToTime(receiver: String, date: String): String = receiver.changeExtendedDateToTime(date)

    @JvmName("getHoursAndMinsOf")
    fun getHoursAndMins(receiver: Long, mins: Long): ArrayList<String> = receiver.getHoursAndMins(mins)

    /** addDecimalLimiter under the name its plain callers give the digit count. */
    @JvmName("addDecimalLimiterOf")
    fun addDecimalLimiter(editText: EditText, digitsToEnter: Int = 2) = editText.addDecimalLimiter(digitsToEnter)
}
