/*
 * Holds the values of an expense form for adding or editing an expense, with amount and date kept
 * as strings and every field nullable. Its own equals and hashCode replace the ones the data class
 * would generate. equals checks title, category, amount, currency, date, file URI, extension and
 * description. Blank text counts as absent in that check, and hashCode agrees with it because an
 * empty string hashes to 0, the same as null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ExpenseAddEditUiModel(
    val title: String?,
    val categoryId: Long?,
    val reportId: Long?,
    val reportName: String?,
    val amount: String?,
    val currency: String?,
    val date: String?,
    val fileUriString: String?,
    val fileExtension: String?,
    val description: String?,
    val readOnly: Boolean?,
) {

    override fun toString(): String {
        // readOnly is the only field left out of this text.
        return "Title: $title; Category: $categoryId; ReportId: $reportId; Amount: $amount; Currency: $currency; " +
            "Date: $date; File uri string: $fileUriString; Ext: $fileExtension; Description: $description; " +
            "Report name: $reportName"
    }

    // Null and empty strings are treated as equal; reportId, reportName and readOnly do not affect the result.
    override fun equals(other: Any?): Boolean {
        if (other is ExpenseAddEditUiModel) {
            // Example: a null title and an empty title match, but "Lunch" against null does not,
            // because the non-empty side needs an exact match.
            val isTitleEqual = if (title.isNullOrEmpty()) other.title.isNullOrEmpty() else title == other.title
            val isCategoryEqual = categoryId == other.categoryId
            // Unlike the text fields around it, amount is compared strictly, so a null amount and
            // an empty amount count as different.
            val isAmountEqual = amount == other.amount
            val isCurrencyEqual =
                if (currency.isNullOrEmpty()) other.currency.isNullOrEmpty() else currency == other.currency
            val isDateEqual = if (date.isNullOrEmpty()) other.date.isNullOrEmpty() else date == other.date
            val isFileUriEqual = if (fileUriString.isNullOrEmpty()) {
                other.fileUriString.isNullOrEmpty()
            } else {
                fileUriString == other.fileUriString
            }
            val isExtensionEqual = if (fileExtension.isNullOrEmpty()) {
                other.fileExtension.isNullOrEmpty()
            } else {
                fileExtension == other.fileExtension
            }
            val isDescriptionEqual = if (description.isNullOrEmpty()) {
                other.description.isNullOrEmpty()
            } else {
                description == other.description
            }
            // Every one of the eight checks must hold; each was already computed, so their order
            // here does not matter.
            return isTitleEqual && isCategoryEqual && isAmountEqual && isExtensionEqual && isCurrencyEqual &&
                isDateEqual && isDescriptionEqual && isFileUriEqual
        }
        // Any other type, null included, falls to the identity check of Any, which cannot succeed
        // for an object of another type.
        return super.equals(other)
    }

    /**
     * Combines the fields that equals compares, multiplying by 31 at each step. Null and empty
     * strings both hash to 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (fileUriString?.hashCode() ?: 0)
        result = 31 * result + (fileExtension?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }
}
