/*
 * Turns raw values into display strings and query parameters: dates, sort keys, report filters,
 * amounts, file extensions and status colours. Date strings go through trimUTC and then
 * convertToDate with the yyyy-MM-dd pattern, and the result is reformatted with a display pattern;
 * a null or unparsable input gives null. Each sort helper reads one integer from
 * ThreeColumnSortValue: value / 2 picks one of three columns and value % 2 picks the direction.
 * The object keeps no mutable state, so its methods can be called in any order.
 */
package com.velvetro.metaexpensify.util

import android.content.Context
import android.text.format.DateFormat
import android.widget.TextView
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FormatHelper {

    /**
     * Used as the tag for every log line this object writes.
     */
    private val logTag = this::class.java.simpleName

    /**
     * Only used for parsing, and only the leading date part of the input is matched.
     */
    private const val utcPattern = "yyyy-MM-dd"
    private const val slashesPattern = "MM/dd/yyyy"
    private const val commaPattern = "d MMM, yyyy"
    private const val commaShortPattern = "MMM, yyyy"
    private const val yearPattern = "yyyy"
    private const val monthPattern = "M"
    private const val wordsPattern = "d MMM yyyy"
    private const val wordsShortPattern = "MMM yyyy"

    fun convertFromUTCtoWords(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, wordsPattern)
    }

    fun convertFromUTCtoWordsShort(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, wordsShortPattern)
    }

    fun convertFromUTCtoSlashes(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, slashesPattern)
    }

    fun convertFromUTCtoComma(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, commaPattern)
    }

    fun convertFromUTCtoComma(millis: Long): String {
        return SimpleDateFormat(commaPattern, Locale.getDefault()).format(Date(millis))
    }

    fun convertFromUTCtoYear(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, yearPattern)
    }

    fun convertFromUTCtoMonth(dateString: String?): String? {
        return convertFromUTCtoPattern(dateString, monthPattern)
    }

    /**
     * A null result means the input was null or could not be parsed; both cases have already been
     * logged.
     */
    private fun convertFromUTCtoPattern(dateString: String?, pattern: String): String? {
        val str = trimUTC(dateString)
        val date = convertToDate(str, utcPattern)
        if (date != null) {
            // Android's DateFormat renders month names in the device's default locale.
            return DateFormat.format(pattern, date).toString()
        }
        return null
    }

    fun convertFromLongToWordsShort(millis: Long): String {
        return SimpleDateFormat(wordsShortPattern, Locale.getDefault()).format(Date(millis))
    }

    /**
     * Cuts at the first '.' and adds a "Z". For example, a timestamp "…T10:20:30.123Z" becomes
     * "…T10:20:30Z". A string with no '.' is returned unchanged.
     */
    private fun trimUTC(dateString: String?): String? {
        if (dateString == null) {
            LogUtils.logError(logTag, "Can't trim utc date, dateString is null.")
            return null
        }
        var str = dateString
        val i = dateString.indexOf('.')
        if (i != -1) {
            str = dateString.substring(0, i) + "Z"
        }
        return str
    }

    /**
     * For value 0..5, index value / 2 gives 0,0,1,1,2,2. Value 3, for example, picks "name". Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    fun getExpenseOrderBy(sortValue: ThreeColumnSortValue) =
        arrayOf("expense_date", "name", "amount")[sortValue.value / 2]

    fun getExpenseDirection(sortValue: ThreeColumnSortValue) = getDirection(sortValue)

    fun getReportOrderBy(sortValue: ThreeColumnSortValue) =
        arrayOf("name", "submitted_at", "total_to_reimburse")[sortValue.value / 2]

    fun getReportDirection(sortValue: ThreeColumnSortValue) = getDirection(sortValue)

    private fun getColumnBySortValue(sortValue: ThreeColumnSortValue) =
        arrayOf("date", "title", "amount")[sortValue.value / 2]

    private fun getFullDirection(sortValue: ThreeColumnSortValue) =
        arrayOf("descending", "ascending")[sortValue.value % 2]

    /**
     * Even values give "desc" and odd values give "asc". Value 3 gives 3 % 2 = 1, so "asc". A
     * negative value gives a negative remainder and throws.
     */
    private fun getDirection(sortValue: ThreeColumnSortValue) =
        arrayOf("desc", "asc")[sortValue.value % 2]

    fun getExpenseColumnBySortValue(sortValue: ThreeColumnSortValue) =
        getColumnBySortValue(sortValue)

    fun getExpenseFullDirectionBySortValue(sortValue: ThreeColumnSortValue) =
        getFullDirection(sortValue)

    /**
     * Uses the same column order as getReportOrderBy, so a given sort value names the same column
     * in both.
     */
    fun getReportColumnBySortValue(sortValue: ThreeColumnSortValue) =
        arrayOf("name", "date", "amount")[sortValue.value / 2]

    fun getReportFullDirectionBySortValue(sortValue: ThreeColumnSortValue) =
        getFullDirection(sortValue)

    fun getDomainFromEmail(email: String?): String? {
        // If there is no '@', indexOf returns -1, the substring starts at 0 and the whole string
        // comes back.
        return email?.substring(email.indexOf('@') + 1)
    }

    /**
     * Position must be 0..5, or the array access throws.
     */
    fun getReportStatusFilter(position: Int) =
        arrayOf("all", "draft", "pending", "approved", "reimbursed", "rejected")[position]

    /**
     * Only positions 1 and 2 give a date, as yyyy-MM-dd: the start of the current year or of the
     * current month. Every other position returns null.
     */
    fun getReportTimeFilterFrom(position: Int): String? {
        val from = when (position) {
            0 -> {
                null
            }
            1 -> {
                "${padNumberWithZeroes(Calendar.getInstance().get(Calendar.YEAR))}-01-01"
            }
            2 -> {
                // Calendar.MONTH is zero-based, so 1 is added. For example, MONTH 0 becomes "01".
                val today = Calendar.getInstance()
                "${padNumberWithZeroes(today.get(Calendar.YEAR))}-" +
                        "${padNumberWithZeroes(today.get(Calendar.MONTH) + 1)}-" +
                        "01"
            }
            else -> {
                null
            }
        }

        LogUtils.logInfo(logTag, "Position $position; Filter from: $from")

        return from
    }

    /**
     * Returns the first day after the period that getReportTimeFilterFrom starts for the same
     * position: next year's first day, or next month's first day.
     */
    fun getReportTimeFilterTo(position: Int): String? {
        val to = when (position) {
            0 -> {
                null
            }
            1 -> {
                "${padNumberWithZeroes(Calendar.getInstance().get(Calendar.YEAR) + 1)}-01-01"
            }
            2 -> {
                val today = Calendar.getInstance()

                // Adds 1 for zero-based months and 1 more to move to the following month.
                var month = today.get(Calendar.MONTH) + 2
                var year = today.get(Calendar.YEAR)

                // In December MONTH is 11, so month = 13. It wraps to 1 and the year moves forward
                // by one.
                if (month > 12) {
                    month -= 12
                    year += 1
                }

                "${padNumberWithZeroes(year)}-${padNumberWithZeroes(month)}-01"
            }
            else -> {
                null
            }
        }

        LogUtils.logInfo(logTag, "Position $position; Filter to: $to")

        return to
    }

    /**
     * %02d pads to at least two digits: 7 gives "07", and a four-digit year stays as it is. The
     * default locale is used for the digits.
     */
    private fun padNumberWithZeroes(number: Int) = String.format("%02d", number)

    /**
     * Only the exact value "pending" is renamed. Everything else, including null, passes through
     * unchanged.
     */
    fun getUiStatusName(rawValue: String?) = if (rawValue == "pending") "in review" else rawValue

    /**
     * The comparison is case-sensitive, so "JPG" is not treated as an image.
     */
    fun isImageExt(ext: String?) = ext == "png" || ext == "jpg" || ext == "jpeg"

    fun hasImgExtInPath(path: String?): Boolean {
        return isImageExt(getExtFromPath(path))
    }

    fun getExtFromPath(path: String?): String? {
        // Takes the text after the last '.'. A path ending in '.' gives an empty string.
        return if (path?.contains('.') == true) {
            path.substring(path.lastIndexOf('.') + 1)
        } else {
            null
        }
    }

    /**
     * Drops the first and last characters whatever they are. For example, "[a, b]" becomes "a, b".
     * Strings of length 0 or 1 are returned unchanged.
     */
    fun removeListBraces(stringToTrim: String?): String? {
        return when {
            stringToTrim == null -> {
                null
            }
            stringToTrim.length > 1 -> {
                stringToTrim.substring(1, stringToTrim.length - 1)
            }
            else -> {
                stringToTrim
            }
        }
    }

    fun constructBearerToken(token: String) = "Bearer $token"

    fun constructAuthorizedKey(authToken: String, key: String) = "${authToken}_$key"

    /**
     * Every non-null line is followed by "\n", so any non-empty result ends with a newline. If all
     * inputs are null the result is "".
     */
    fun constructError(message: String?, errors: List<String?>): String {
        val builder = StringBuilder()

        if (message != null) {
            builder.append("$message\n")
        }

        errors.forEach {
            if (it != null) {
                builder.append("$it\n")
            }
        }

        return builder.toString()
    }

    fun getFormattedAmount(amount: Float?): String? {
        if (amount == null) {
            LogUtils.logWarning(logTag, "Can't format amount. null value.")

            return null
        }

        // Whole values lose the decimal part, so 12.0f gives "12". Other values are rounded to two
        // places, so 12.5f gives "12.50". Locale.ENGLISH keeps '.' as the decimal separator.
        return if (amount.toInt().toFloat() == amount) {
            amount.toInt().toString()
        } else {
            val defaultAmount = 0.0f.toString()

            try {
                String.format(Locale.ENGLISH, "%.2f", amount)
            } catch (e: Exception) {
                // If formatting fails, the caller gets "0.0" instead of an exception.
                LogUtils.logError(logTag, "Can't parse amount $amount")

                defaultAmount
            }
        }
    }

    fun getFormattedAmountAndCurrency(context: Context, amount: String?, currency: String?): String {
        // The price string is used only when both parts are present. Otherwise the null-amount
        // placeholder is returned.
        return if (amount != null && currency != null) {
            context.getString(R.string.item_price, amount, currency)
        } else {
            context.getString(R.string.util_null_amount)
        }
    }

    fun getFormattedUsdAmount(context: Context, usdAmount: String?, currency: String?): String {
        // A USD amount is shown only for expenses in another currency. A null currency counts as
        // different from USD. When the currency is already USD the result is empty, and a null
        // amount gives the placeholder.
        return if (usdAmount != null && currency != context.getString(R.string.usd_currency)) {
            context.getString(R.string.usd_item_price, usdAmount)
        } else {
            if (usdAmount != null && currency == context.getString(R.string.usd_currency)) {
                ""
            } else {
                context.getString(R.string.util_null_amount)
            }
        }
    }

    fun getFormattedBaseAmount(context: Context, baseAmount: String?,
                                       currency: String?, baseCurrency: String?): String {
        // Follows the same rule as getFormattedUsdAmount, but compares against baseCurrency. If
        // both currencies are null they count as equal, so the result is "".
        return if (baseAmount != null && currency != baseCurrency) {
            context.getString(R.string.item_price, baseAmount, baseCurrency)
        } else {
            if (baseAmount != null && currency == baseCurrency) {
                ""
            } else {
                context.getString(R.string.util_null_amount)
            }
        }
    }

    fun paintStatus(c: Context, status: String?, tv: TextView?) {
        val statusValues = c.resources.getStringArray(R.array.report_status_values)
        val statusColors = c.resources.getIntArray(R.array.report_status_colors)
        // A status's position in report_status_values selects the colour at the same index in
        // report_status_colors, so the two arrays must stay in the same order.
        val index: Int? = status?.let { statusValues.indexOf(it) }
        val color = if (index != null && index != -1) statusColors[index] else null

        if (color != null && tv != null) {
            tv.setTextColor(color)
        } else {
            // An unknown status or a null view only logs a warning, and the text colour is left as
            // it was.
            LogUtils.logWarning(logTag, "Can't paint status, color / tv is null.")
        }
    }

    private fun convertToDate(dateString: String?, pattern: String): Date? {
        if (dateString == null) {
            LogUtils.logError(logTag, "Date is null, can't convert")

            return null
        }

        val format = SimpleDateFormat(pattern, Locale.getDefault())
        var date: Date? = null

        try {
            // SimpleDateFormat.parse(String) needs to match only a prefix. A trimmed timestamp
            // therefore parses its leading yyyy-MM-dd, and the time part is ignored.
            date = format.parse(dateString)
        } catch (exception: Exception) {
            LogUtils.logError(logTag, "Can't parse string $dateString. Exception.")
        }

        return date
    }
}
