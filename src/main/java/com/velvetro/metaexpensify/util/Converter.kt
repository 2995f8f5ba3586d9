/*
 * Maps expense-app data between three shapes: network response items, Room entities and UI models.
 * It also builds the multipart request parts for adding or editing an expense. Most response
 * converters return null when the response id is null, so callers can drop such items, while Room
 * entities are turned into UI models without any id check. The Room entities for users, expenses
 * and reports also carry the token passed in next to the response. The multipart builders read an
 * optional attachment through the ContentResolver and wrap each form field as a request body; no
 * state is kept between calls.
 */
package com.velvetro.metaexpensify.util

import android.content.Context
import android.net.Uri
import com.velvetro.metaexpensify.data.model.other.MultipartExpenseAddModel
import com.velvetro.metaexpensify.data.model.other.MultipartExpenseEditModel
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistoryItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUser
import com.velvetro.metaexpensify.data.model.room.CategoryRoom
import com.velvetro.metaexpensify.data.model.room.CurrencyRoom
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.model.room.UserRoom
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportHistoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportViewerUiModel
import com.velvetro.metaexpensify.data.model.ui.UserUiModel
import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Stateless; each function depends only on its arguments, except that the two multipart builders
 * read file content through the given Context and may log a failure.
 */
object Converter {

    /**
     * Returns null when the response id is null so the caller can skip the item; otherwise copies
     * id, name, slug, color and iconClass in the constructor's positional order, nulls included.
     */
    fun convertCategoryRespToCategoryRoom(response: ResponseCategoryItem): CategoryRoom? {
        response.let {
            return if (response.id != null)
                CategoryRoom(response.id, response.name, response.slug, response.color, response.iconClass)
            else null
        }
    }

    /**
     * Same null-id rule as the Room converter above, but gives the UI model straight from the
     * network item with no cache step.
     */
    fun convertCategoryResponseItemToCategoryUiItem(response: ResponseCategoryItem): CategoryItemUiModel? {
        response.let {
            return if (response.id != null)
                CategoryItemUiModel(response.id, response.name, response.slug, response.color, response.iconClass)
            else
                null
        }
    }

    /**
     * A history entry without an id yields null; the action fields and updatedAt are passed
     * through unchanged.
     */
    fun convertHistoryResponseItemToHistoryUiItem(response: ResponseReportHistoryItem): ReportHistoryItemUiModel? {
        response.let {
            return if (response.id != null)
                ReportHistoryItemUiModel(
                    response.id,
                    response.actionType,
                    response.actionMessage,
                    response.actionUserEmail,
                    response.actionUserFullName,
                    response.updatedAt
                )
            else
                null
        }
    }

    /**
     * Always returns a model: a row read from Room is not checked for an id, unlike the response
     * converters.
     */
    fun convertCategoryRoomItemToCategoryUiItem(room: CategoryRoom): CategoryItemUiModel {
        room.let {
            return CategoryItemUiModel(
                room.id,
                room.name,
                room.slug,
                room.color,
                room.iconClass
            )
        }
    }

    /**
     * A null id gives null; code, symbol, name and prependSymbol are copied as they are.
     */
    fun convertCurrencyRespToCurrencyRoom(response: ResponseCurrencyItem): CurrencyRoom? {
        response.let {
            return if (response.id != null)
                CurrencyRoom(
                    response.id,
                    response.code,
                    response.symbol,
                    response.name,
                    response.prependSymbol
                )
            else null
        }
    }

    /**
     * Parallel to the Room currency converter above, with the same field order and the same
     * null-id rule.
     */
    fun convertCurrencyResponseItemToCurrencyUiItem(response: ResponseCurrencyItem): CurrencyItemUiModel? {
        response.let {
            return if (response.id != null)
                CurrencyItemUiModel(
                    response.id,
                    response.code,
                    response.symbol,
                    response.name,
                    response.prependSymbol
                )
            else
                null
        }
    }

    /**
     * No id check; the cached row maps field for field.
     */
    fun convertCurrencyRoomItemToCurrencyUiItem(room: CurrencyRoom): CurrencyItemUiModel {
        room.let {
            return CurrencyItemUiModel(
                room.id,
                room.code,
                room.symbol,
                room.name,
                room.prependSymbol
            )
        }
    }

    /**
     * The token does not come from the response; it is placed right after the id so the cached
     * user row is tied to the token that fetched it. A null id gives null.
     */
    fun convertUserResponseToUserRoom(token: String, response: ResponseUser): UserRoom? {
        response.let {
            return if (response.id != null)
                UserRoom(
                    response.id,
                    token,
                    response.email,
                    response.name,
                    response.lastName,
                    response.isStaff,
                    response.profilePhotoUrl,
                    response.organizationId,
                    response.organizationName,
                    response.organizationLogoUrl,
                    response.baseCurrency,
                    response.roleId,
                    response.roleSlug,
                    response.roleName,
                    response.totalExpenses,
                    response.totalReports,
                    response.subscriptionPlan
                )
            else null
        }
    }

    /**
     * Same fields as the Room version minus the token, so this UI model never holds it. Returns
     * null for a missing id.
     */
    fun convertUserResponseToUserUi(response: ResponseUser): UserUiModel? {
        response.let {
            return if (response.id != null)
                UserUiModel(
                    response.id,
                    response.email,
                    response.name,
                    response.lastName,
                    response.isStaff,
                    response.profilePhotoUrl,
                    response.organizationId,
                    response.organizationName,
                    response.organizationLogoUrl,
                    response.baseCurrency,
                    response.roleId,
                    response.roleSlug,
                    response.roleName,
                    response.totalExpenses,
                    response.totalReports,
                    response.subscriptionPlan
                )
            else null
        }
    }

    /**
     * Drops the token kept in the Room row; the remaining fields map one to one in the same order
     * as the response version.
     */
    fun convertUserRoomToUserUi(room: UserRoom): UserUiModel {
        room.let {
            return UserUiModel(
                room.id,
                room.email,
                room.name,
                room.lastName,
                room.isStaff,
                room.profilePhotoUrl,
                room.organizationId,
                room.organizationName,
                room.organizationLogoUrl,
                room.baseCurrency,
                room.roleId,
                room.roleSlug,
                room.roleName,
                room.totalExpenses,
                room.totalReports,
                room.subscriptionPlan
            )
        }
    }

    /**
     * Keeps only id, name, category, the original and base amounts with their currencies, and the
     * date; a null id gives null.
     */
    fun convertExpResponseItemToExpUiItem(response: ResponseExpenseItem): ExpenseItemUiModel? {
        response.let {
            return if (response.id != null)
                ExpenseItemUiModel(
                    response.id,
                    response.name,
                    response.categoryId,
                    response.amount,
                    response.currency,
                    response.baseAmount,
                    response.baseCurrency,
                    response.expenseDate
                )
            else
                null

        }
    }

    /**
     * Stores the full expense, including timestamps, attachment url and rate, together with the
     * caller's token; a null id gives null.
     */
    fun convertExpResponseItemToExpRoomItem(token: String, response: ResponseExpenseItem): ExpenseRoom? {
        response.let {
            return if (response.id != null)
                ExpenseRoom(
                    response.id,
                    token,
                    response.reportId,
                    response.userId,
                    response.name,
                    response.description,
                    response.expenseDate,
                    response.amount,
                    response.currency,
                    response.baseAmount,
                    response.baseCurrency,
                    response.createdAt,
                    response.updatedAt,
                    response.attachmentUrl,
                    response.expenseRate,
                    response.categoryId,
                    // read-only flag is stored as 1 or 0
                    response.readOnly?.compareTo(false)
                )
            else null
        }
    }

    /**
     * Builds the same slice as convertExpResponseItemToExpUiItem, so cached and fresh expenses
     * produce the same list model.
     */
    fun convertExpRoomToExpUiItem(room: ExpenseRoom): ExpenseItemUiModel {
        room.let {
            return ExpenseItemUiModel(
                room.id,
                room.name,
                room.categoryId,
                room.amount,
                room.currency,
                room.baseAmount,
                room.baseCurrency,
                room.expenseDate
            )
        }
    }

    /**
     * Reverses the 1/0 storage of readOnly: only 1 gives true, so 0 or a null column gives false.
     * A missing report id becomes -3L, the same fallback the response version uses, and reportName
     * and fileExtension stay null because the row holds neither. The amount goes through
     * FormatHelper, so the form receives a formatted string.
     */
    fun convertExpRoomToExpAddEditUi(room: ExpenseRoom): ExpenseAddEditUiModel {
        room.let {
            return ExpenseAddEditUiModel(
                title = room.name,
                categoryId = room.categoryId,
                reportId = room.reportId ?: -3L,
                reportName = null,
                amount = FormatHelper.getFormattedAmount(room.amount),
                currency = room.currency,
                date = room.expenseDate,
                fileUriString = room.attachmentUrl,
                fileExtension = null,
                readOnly = room.readOnly == 1,
                description = room.description,
            )
        }
    }

    /**
     * Unlike most response converters this never returns null and does not check the id; readOnly
     * is passed through as the response's own value, without the 1/0 step used for Room.
     */
    fun convertExpResponseItemToExpAddEditUi(response: ResponseExpenseItem): ExpenseAddEditUiModel {
        response.let {
            return ExpenseAddEditUiModel(
                title = response.name,
                categoryId = response.categoryId,
                reportId = response.reportId ?: -3L,
                reportName = null,
                amount = FormatHelper.getFormattedAmount(response.amount),
                currency = response.currency,
                date = response.expenseDate,
                fileUriString = response.attachmentUrl,
                fileExtension = null,
                readOnly = response.readOnly,
                description = response.description,
            )
        }
    }


    /**
     * Builds the parts for creating an expense. The attachment part is built only when both the
     * uri string and the extension are non-blank and the stream opens; otherwise fileBody stays
     * null and the request is built without a file.
     */
    fun convertExpenseUiModelToMultipartAdd(context: Context, model: ExpenseAddEditUiModel): MultipartExpenseAddModel {
        val fileUriString: String? = model.fileUriString
        val fileExtension: String? = model.fileExtension
        var fileBody: MultipartBody.Part? = null
        if (!fileUriString.isNullOrBlank() && !fileExtension.isNullOrBlank()) {
            var inStream : InputStream? = null
            try {
                // openInputStream may throw or return null; both cases leave inStream null and
                // skip the attachment, with only a log entry for the thrown case.
                inStream = context.contentResolver.openInputStream(Uri.parse(fileUriString))
            } catch (e: Exception) {
                LogUtils.logError("FILE", "Input Stream Exception $e ${e.localizedMessage}")
            }
            if (inStream != null) {
                // Reads the whole file into memory; use closes the stream afterwards, also when
                // reading throws.
                val inBytes = inStream.use { it.readBytes() }
                // The part is named "attachment" and its filename is the uri string with the
                // extension appended: a uri string ending in /42 with extension pdf gives a
                // filename ending in /42.pdf.
                fileBody = MultipartBody.Part.createFormData(
                    name = "attachment",
                    fileUriString + "." + fileExtension,
                    RequestBody.create(
                        "multipart/form-data".toMediaTypeOrNull(), inBytes
                    )
                )
            }
        }
        // Required text fields always get a part: a null value is sent as an empty string rather
        // than left out.
        val title = (model.title ?: "").toRequestBody(MultipartBody.FORM)
        val amount = (model.amount ?: "").toRequestBody(MultipartBody.FORM)
        val currency = (model.currency ?: "").toRequestBody(MultipartBody.FORM)
        val date = (model.date ?: "").toRequestBody(MultipartBody.FORM)
        // Ids are sent as their decimal string, e.g. categoryId 7 becomes "7", and a null id
        // becomes "". reportId can be -3 here when the model came from one of the add/edit
        // converters above with no report.
        val categoryId = (model.categoryId?.toString() ?: "").toRequestBody(MultipartBody.FORM)
        val reportId = (model.reportId?.toString() ?: "").toRequestBody(MultipartBody.FORM)
        // Optional fields: a null reportName or description yields a null part, so that field is
        // left out of the request.
        val reportName = model.reportName?.let { it.toRequestBody(MultipartBody.FORM) }
        val description = model.description?.let { it.toRequestBody(MultipartBody.FORM) }

        // Arguments are positional, so their order must match the MultipartExpenseAddModel
        // constructor.
        return MultipartExpenseAddModel(
            title,
            amount,
            currency,
            date,
            categoryId,
            reportId,
            reportName,
            fileBody,
            description,
        )
    }


    /**
     * Same attachment and field handling as convertExpenseUiModelToMultipartAdd, plus a flag
     * asking the server whether to delete the stored attachment. A change to the shared steps has
     * to be made in both builders to keep add and edit requests alike.
     */
    fun convertExpenseUiModelToMultipartEdit( context: Context, model: ExpenseAddEditUiModel, deleteAttachment: Boolean): MultipartExpenseEditModel {
        val fileUriString = model.fileUriString
        val fileExtension = model.fileExtension
        var fileBody: MultipartBody.Part? = null
        if (!fileUriString.isNullOrBlank() && !fileExtension.isNullOrBlank()) {
            var inStream : InputStream? = null
            try {
                // Failure here is only logged; the edit is still built, without a new file part.
                inStream = context.contentResolver.openInputStream(Uri.parse(fileUriString))
            } catch (e: Exception) {
                LogUtils.logError("FILE", "Input Stream Exception $e ${e.localizedMessage}")
            }
            if (inStream != null) {
                val inBytes = inStream.use { it.readBytes() }
                fileBody = MultipartBody.Part.createFormData(
                    name = "attachment",
                    fileUriString + "." + fileExtension,
                    RequestBody.create(
                        "multipart/form-data".toMediaTypeOrNull(), inBytes
                    )
                )
            }
        }
        // Null text values become empty strings, as in the add builder.
        val title = (model.title ?: "").toRequestBody(MultipartBody.FORM)
        val amount = (model.amount ?: "").toRequestBody(MultipartBody.FORM)
        val currency = (model.currency ?: "").toRequestBody(MultipartBody.FORM)
        val date = (model.date ?: "").toRequestBody(MultipartBody.FORM)
        val categoryId = (model.categoryId?.toString() ?: "").toRequestBody(MultipartBody.FORM)
        val reportId = (model.reportId?.toString() ?: "").toRequestBody(MultipartBody.FORM)
        // A null optional field drops its part, as in the add builder.
        val reportName = model.reportName?.let { it.toRequestBody(MultipartBody.FORM) }
        val description = model.description?.let { it.toRequestBody(MultipartBody.FORM) }
        // sent as "1" or "0"
        val clearFile = deleteAttachment.compareTo(false).toString().toRequestBody(MultipartBody.FORM)

        // The delete flag is set independently of fileBody, so one request can carry both a new
        // file and the flag; deleteAttachment true gives true.compareTo(false) = 1. Only
        // deleteAttachmentPart is named, so the other arguments must follow the
        // MultipartExpenseEditModel order.
        return MultipartExpenseEditModel(
            title,
            amount,
            currency,
            date,
            categoryId,
            reportId,
            reportName,
            fileBody,
            description,
            deleteAttachmentPart = clearFile
        )
    }


    /**
     * The list item omits reportDate and totalAmount, keeping totalToReimburse as its only amount;
     * a null id gives null.
     */
    fun convertRepResponseItemToRepUiItem(response: ResponseReportItem): ReportItemUiModel? {
        response.let {
            return if (response.id != null)
                ReportItemUiModel(
                    response.id,
                    response.submittedAt,
                    response.name,
                    response.totalToReimburse,
                    response.status,
                    response.currency
                )
            else
                null
        }
    }

    /**
     * Keeps both totals and reportDate along with the caller's token, so the viewer model can
     * later be built from the cached row.
     */
    fun convertRepResponseItemToRepRoomItem(token: String, response: ResponseReportItem): ReportRoom? {
        response.let {
            return if (response.id != null)
                ReportRoom(
                    response.id,
                    token,
                    response.name,
                    response.reportDate,
                    response.submittedAt,
                    response.status,
                    response.totalToReimburse,
                    response.totalAmount,
                    response.currency
                )
            else
                null

        }
    }

    /**
     * Same slice as the response list converter, with no id check.
     */
    fun convertRepRoomItemToRepUiItem(room: ReportRoom): ReportItemUiModel {
        room.let {
            return ReportItemUiModel(
                room.id,
                room.submittedAt,
                room.name,
                room.totalToReimburse,
                room.status,
                room.currency
            )
        }
    }

    /**
     * Both totals go through FormatHelper for display, while name, submission time, status and
     * currency are copied; no id is read since the viewer model takes none.
     */
    fun convertRepRoomItemToRepViewUi(room: ReportRoom): ReportViewerUiModel {
        room.let {
            return ReportViewerUiModel(
                room.name,
                FormatHelper.getFormattedAmount(room.totalAmount),
                FormatHelper.getFormattedAmount(room.totalToReimburse),
                room.submittedAt,
                room.status,
                room.currency
            )
        }
    }

    /**
     * Mirrors the Room viewer converter and, like it, never returns null and ignores the id.
     */
    fun convertRepResponseItemToRepViewUi(response: ResponseReportItem): ReportViewerUiModel {
        response.let {
            return ReportViewerUiModel(
                response.name,
                FormatHelper.getFormattedAmount(response.totalAmount),
                FormatHelper.getFormattedAmount(response.totalToReimburse),
                response.submittedAt,
                response.status,
                response.currency
            )
        }
    }

}
