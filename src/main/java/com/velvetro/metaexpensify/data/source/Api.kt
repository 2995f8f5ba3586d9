package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.BodyConfirmAccount
import com.velvetro.metaexpensify.data.model.retrofit.BodyPostComment
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterDevice
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterUser
import com.velvetro.metaexpensify.data.model.retrofit.BodyReportUpdate
import com.velvetro.metaexpensify.data.model.retrofit.BodyResendCode
import com.velvetro.metaexpensify.data.model.retrofit.BodyResetPassword
import com.velvetro.metaexpensify.data.model.retrofit.BodyToken
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceRegisterSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListForReportSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseStoreSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponsePostCommentSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistorySuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUserSuccess

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service interface.
 *
 */
interface Api {

    /* ############################## Authorization ############################## */

    /**
     * Get auth token for registered user.
     */
    @Headers("Accept: application/json")
    @POST("auth/token/")
    fun getAuthToken(
        @Body data: BodyToken
    ): Single<ResponseTokenSuccess>

    /**
     * Register a new user.
     */
    @Headers("Accept: application/json")
    @POST("auth/register/")
    fun registerUser(
        @Body data: BodyRegisterUser
    ): Single<ResponseRegisterUserSuccess>

    /**
     * Confirm a new user.
     */
    @Headers("Accept: application/json")
    @POST("auth/confirm-account/")
    fun confirmAccount(
        @Body data: BodyConfirmAccount
    ): Single<ResponseConfirmAccountSuccess>

    /**
     * Reset password for current account.
     */
    @Headers("Accept: application/json")
    @POST("auth/reset-password/")
    fun resetPassword(
        @Body data: BodyResetPassword
    ): Single<ResponseResetPasswordSuccess>

    /**
     * Resend confirmation code to current account.
     */
    @Headers("Accept: application/json")
    @POST("auth/resend-confirmation-code/")
    fun resendConfirmationCode(
        @Body data: BodyResendCode
    ): Single<ResponseResendCodeSuccess>

    /* ############################## User ############################## */

    /**
     * Get current user.
     */
    @Headers("Accept: application/json")
    @GET("users/me")
    fun getUser(
        @Header("Authorization") token: String
    ): Single<ResponseUserSuccess>

    /* ############################## Devices ############################## */

    /**
     * Register new device.
     */
    @Headers("Accept: application/json")
    @POST("devices/")
    fun registerDevice(
        @Header("Authorization") token: String,
        @Body data: BodyRegisterDevice
    ): Single<ResponseDeviceRegisterSuccess>

    /**
     * Delete existing device.
     */
    @Headers("Accept: application/json")
    @DELETE("devices/{device_id}")
    fun deleteDevice(
        @Header("Authorization") token: String,
        @Path(value = "device_id", encoded = true) uuid: String
    ): Single<ResponseDeviceDeleteSuccess>

    /* ############################## Expenses ############################## */

    /**
     * Store new expense.
     */
    @Multipart
    @POST("expenses/")
    fun storeExpense(
        @Header("Authorization") token: String,
        @Part("name") name: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("currency") currency: RequestBody,
        @Part("expense_date") date: RequestBody,
        @Part("category_id") category_id: RequestBody,
        @Part("report_id") report_id: RequestBody,
        @Part("report_name") report_name: RequestBody,
        @Part attachment: MultipartBody.Part,
        @Part("description") description: RequestBody?
    ): Single<ResponseExpenseStoreSuccess>

    /**
     * Update expense.
     */
    @Multipart
    @POST("expenses/{expense_id}")
    fun updateExpense(
        @Header("Authorization") token: String,
        @Header("Accept") acceptHeader: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long,
        @Part("_method") methodFormData: RequestBody,
        @Part("name") nameFormData: RequestBody,
        @Part("amount") amountFormData: RequestBody,
        @Part("currency") currencyFormData: RequestBody,
        @Part("expense_date") dateFormData: RequestBody,
        @Part("category_id") categoryFormData: RequestBody,
        @Part("report_id") reportIdFormData: RequestBody? = null,
        @Part("report_name") reportNameFormData: RequestBody,
        @Part attachmentFormData: MultipartBody.Part? = null,
        @Part("description") descriptionFormData: RequestBody? = null,
        @Part("delete_attachment") isAttachmentDeletedFormData: RequestBody? = null,
    ): Single<ResponseExpenseUpdateSuccess>

    /**
     * Get expenses.
     */
    @Headers("Accept: application/json")
    @GET("expenses")
    fun getExpenses(
        @Header("Authorization") token: String,
        @Query("orderBy") orderBy: String,
        @Query("direction") direction: String,
        @Query("perPage") perPage: Int,
        @Query("page") currentPage: Int,
    ): Single<ResponseExpenseListSuccess>

    /**
     * Get expenses for current report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{id}/expenses")
    fun getExpenseListForReport(
        @Header("Authorization") token: String,
        @Path(value = "id", encoded = true) reportId: Long,
    ): Single<ResponseExpenseListForReportSuccess>

    /**
     * Get expense for current id.
     */
    @Headers("Accept: application/json")
    @GET("expenses/{expense_id}")
    fun getExpenseForId(
        @Header("Authorization") token: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long
    ): Single<ResponseExpenseByIdSuccess>

    /**
     * Delete expense for current id.
     */
    @Headers("Accept: application/json")
    @DELETE("expenses/{expense_id}")
    fun deleteExpense(
        @Header("Authorization") token: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long
    ): Single<ResponseExpenseDeleteSuccess>

    /* ############################## Reports ############################## */

    /**
     * Get reports.
     */
    @Headers("Accept: application/json")
    @GET("reports")
    fun getReports(
        @Header("Authorization") token: String,
        @Query("column") column: String,
        @Query("order") order: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("status") status: String,
        @Query("from") from: String,
        @Query("to") to: String,
    ): Single<ResponseReportListSuccess>

    /**
     * Get report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{report_id}")
    fun getReportForId(
        @Header("Authorization") token: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
    ): Single<ResponseReportByIdSuccess>

    /**
     * Get history for report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{report_id}/history")
    fun getReportHistory(
        @Header("Authorization") token: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
    ): Single<ResponseReportHistorySuccess>

    /**
     * Update report.
     */
    @Headers("Accept: application/json")
    @PUT("reports/{report_id}")
    fun updateReport(
        @Header("Authorization") token: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
        @Body body: BodyReportUpdate
    ): Single<ResponseReportUpdateSuccess>

    /* ############################## Comments ############################## */

    /**
     * Post comment for report.
     */
    @Headers("Accept: application/json")
    @POST("reports/{report_id}/history/comment/")
    fun postComment(
        @Header("Authorization") token: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
        @Body body: BodyPostComment,
    ): Single<ResponsePostCommentSuccess>

    /* ############################## Dictionaries ############################## */

    /**
     * Get currencies dictionary.
     */
    @Headers("Accept: application/json")
    @GET("currencies")
    fun getCurrencies(
        @Header("Authorization") token: String
    ): Single<ResponseCurrencyListSuccess>

    /**
     * Get categories dictionary.
     */
    @Headers("Accept: application/json")
    @GET("categories")
    fun getCategories(
        @Header("Authorization") token: String
    ): Single<ResponseCategoryListSuccess>
}
