/*
 * Binds UI models to the child views of a DefaultItemVH for five row kinds: three-column sort
 * headers, category group headers, report history entries, expenses and reports. Each initializer
 * finds TextViews by id inside holder.itemView and writes text formatted through FormatHelper,
 * skipping any view whose id is absent via safe calls. The sort header and the category-aware
 * expense row also observe LiveData with the given LifecycleOwner, so their views change after
 * binding. Expense and report rows store their model id in holder.heldItemId.
 */
package com.velvetro.metaexpensify.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.data.model.ui.CategoryExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportHistoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.util.FormatHelper.convertFromUTCtoWords
import com.velvetro.metaexpensify.util.FormatHelper.getFormattedAmount
import com.velvetro.metaexpensify.util.FormatHelper.getFormattedAmountAndCurrency
import com.velvetro.metaexpensify.util.FormatHelper.getFormattedBaseAmount
import com.velvetro.metaexpensify.util.FormatHelper.getUiStatusName
import com.velvetro.metaexpensify.util.FormatHelper.paintStatus
import com.velvetro.metaexpensify.util.ext.setRightDrawable
import com.velvetro.metaexpensify.view.recycler.DefaultItemVH

object RecyclerHelper {
    private val logTag = RecyclerHelper::class.java.simpleName

    /**
     * Sets the three column labels, reports clicks as a 1-based column number, and keeps one sort
     * arrow in step with sortValue. The click number and the observed value use different scales:
     * clicks send 1 to 3, while the observer reads a packed value.
     */
    fun initializeThreeColumnHeader(
        holder: DefaultItemVH,
        headerItem: ThreeColumnHeader,
        sortValue: LiveData<ThreeColumnSortValue>,
        lifecycleOwner: LifecycleOwner,
        onColumnClick: (Int) -> Unit
    ) {

        with(holder.itemView) {

            val columnTVs = listOf(
                findViewById<TextView>(R.id.first_column_tv),
                findViewById<TextView>(R.id.second_column_tv),
                findViewById<TextView>(R.id.third_column_tv)
            )
            val columnTexts = listOf(
                headerItem.firstColumn,
                headerItem.secondColumn,
                headerItem.thirdColumn
            )



            columnTVs.forEachIndexed { index, textView ->
                textView?.text = columnTexts[index]
                textView?.setOnClickListener {
                    // Adding one turns the list index 0..2 into column number 1..3 for the
                    // callback.
                    onColumnClick(index+1)
                }
            }

            // Each emission redraws the arrow. For example, value 3 gives columnNo 1 and direction
            // 1, so the second column gets the up arrow. Value 4 gives columnNo 2 and direction 0,
            // so the third column gets the down arrow. The value must stay within 0..5, or the
            // list lookup below throws.
            sortValue.observe(lifecycleOwner, Observer {

                // value / 2 is the sorted column, value % 2 is the direction (1 = ascending arrow)
                val columnNo = it.value / 2
                val direction = it.value % 2

                val drawable: Drawable? = if (direction == 1) {
                    context.getDrawable(R.drawable.ic_keyboard_arrow_up_24px)
                } else {
                    context.getDrawable(R.drawable.ic_keyboard_arrow_down_24px)
                }



                // Clearing every column first leaves only the currently sorted column with an
                // arrow after the sort changes.
                columnTVs.forEach {
                    it?.setRightDrawable(null)
                }

                columnTVs[columnNo]?.setRightDrawable(drawable)

            })
        }


    }

    /**
     * Fills a category group header with styled name, sum and currency text, tints it with the
     * category colour, and writes the three sub-column labels.
     */
    fun initializeCategoryItem(
        holder: DefaultItemVH,
        categoryItem: CategoryExpenseItemUiModel,
        categoryCurrency: String,
        threeColumnHeader: ThreeColumnHeader
    ) {
        with(holder.itemView) {

            // The pattern resource is treated as HTML, so markup in it styles the name, amount and
            // currency.
            val format = context.getString(R.string.category_expense_pattern,
                categoryItem.name, getFormattedAmount(categoryItem.expenseSum), categoryCurrency
            )

            // From API 24 the flagged overload is used. Older releases only have the
            // single-argument form.
            findViewById<TextView>(R.id.header_category_tv)?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(format, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(format)
            }


            // Color.parseColor throws IllegalArgumentException if categoryItem.color is not a
            // colour string it recognises.
            findViewById<TextView>(R.id.header_category_tv)?.setTextColor(Color.parseColor(categoryItem.color))

            findViewById<TextView>(R.id.header_first_column_tv)?.text = threeColumnHeader.firstColumn

            findViewById<TextView>(R.id.header_second_column_tv)?.text = threeColumnHeader.secondColumn

            findViewById<TextView>(R.id.header_third_column_tv)?.text = threeColumnHeader.thirdColumn

        }
    }

    /**
     * Writes a history entry's date as words, its action message and the acting user's full name.
     */
    fun initializeReportHistoryItem(
        holder: DefaultItemVH,
        historyItem: ReportHistoryItemUiModel
    ) {
        with(holder.itemView) {

            findViewById<TextView>(R.id.item_history_date_tv)?.text =
                convertFromUTCtoWords(historyItem.updatedAt)

            findViewById<TextView>(R.id.item_history_message_tv)?.text =
                historyItem.actionMessage

            findViewById<TextView>(R.id.item_history_name_tv)?.text =
                historyItem.actionUserFullName

        }
    }

    fun initializeExpenseItem(
        holder: DefaultItemVH,
        expenseItem: ExpenseItemUiModel,
        categoryList: LiveData<List<CategoryItemUiModel>>,
        lifecycleOwner: LifecycleOwner
    ) {

        // The category name fills in whenever the list arrives or changes. If no id matches, the
        // text is set to null and the view shows empty. The observer of the holder's previous item
        // is removed first.
        holder.removeHeldObserver()
        val observer = Observer<List<CategoryItemUiModel>> { list ->
            with(holder.itemView) {
                findViewById<TextView>(R.id.item_expense_category_tv)?.text =
                    list.firstOrNull { it.id==expenseItem.categoryId }?.name
            }
        }
        categoryList.observe(lifecycleOwner, observer)
        // Keeping the remover on the holder lets the next bind of this holder detach this observer
        // before attaching a new one. Without it, old observers would keep writing stale category
        // names into a reused row.
        holder.removeHeldObserver = { categoryList.removeObserver(observer) }

        // The overload without categories fills every other field, so both entry points share the
        // same binding.
        initializeExpenseItem(holder, expenseItem)

    }

    /**
     * Binds date, title, amount and base amount but leaves the category view untouched, so a
     * recycled row keeps whatever category text it last showed.
     */
    fun initializeExpenseItem(
        holder: DefaultItemVH,
        expenseItem: ExpenseItemUiModel
    ) {

        with(holder.itemView) {

            holder.heldItemId = expenseItem.id

            val amount = getFormattedAmount(expenseItem.amount)
            val baseAmount = getFormattedAmount(expenseItem.baseAmount)
            val currency = expenseItem.currency
            val baseCurrency = expenseItem.baseCurrency

            val amountString = getFormattedAmountAndCurrency(this.context, amount, currency)
            // The base string receives both the original and the base currency, so the formatter
            // can show the conversion context.
            val baseAmountString =
                getFormattedBaseAmount(this.context, baseAmount, currency, baseCurrency)



            findViewById<TextView>(R.id.item_expense_date_tv)?.text =
                convertFromUTCtoWords(expenseItem.date)

            findViewById<TextView>(R.id.item_expense_title_tv)?.text = expenseItem.title

            findViewById<TextView>(R.id.item_expense_amount_tv)?.text = amountString

            findViewById<TextView>(R.id.item_expense_base_amount_tv)?.text = baseAmountString

        }
    }

    /**
     * Binds a report row's name, date, reimbursable total and status, and colours the status
     * label.
     */
    fun initializeReportItem(
        holder: DefaultItemVH,
        reportItem: ReportItemUiModel
    ) {

        with(holder.itemView) {

            holder.heldItemId = reportItem.id

            val amount = getFormattedAmount(reportItem.totalToReimburse)
            val currency = reportItem.currency

            val amountString = getFormattedAmountAndCurrency(this.context, amount, currency)
            val status = getUiStatusName(reportItem.status)

            findViewById<TextView>(R.id.item_report_name_tv)?.text = reportItem.name

            // Draft reports show "-" in place of a date.
            val dateString = if(reportItem.status == "draft") "-"
                                else convertFromUTCtoWords(reportItem.date)

            findViewById<TextView>(R.id.item_report_date_tv)?.text = dateString

            findViewById<TextView>(R.id.item_report_amount_tv)?.text = amountString

            findViewById<TextView>(R.id.item_report_status_tv)?.text = status

            // paintStatus receives the display name returned by getUiStatusName, not the raw
            // reportItem.status.
            paintStatus(context, status, findViewById(R.id.item_report_status_tv))

        }
    }

}
