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
        @Header("Authorization") bearer: String,
        @Part("name") namePart: RequestBody,
        @Part("amount") amountPart: RequestBody,
        @Part("currency") currencyPart: RequestBody,
        @Part("expense_date") datePart: RequestBody,
        @Part("category_id") categoryIdPart: RequestBody,
        @Part("report_id") expenseReportIdPart: RequestBody,
        @Part("report_name") expenseReportNamePart: RequestBody?,
        @Part attachmentPart: MultipartBody.Part?,
        @Part("description") descriptionPart: RequestBody?
    ): Single<ResponseExpenseStoreSuccess>

    /**
     * Update expense.
     */
    @Multipart
    @POST("expenses/{expense_id}")
    fun updateExpense(
        @Header("Authorization") bearer: String,
        @Header("Accept") accept: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long,
        @Part("_method") methodType: RequestBody,
        @Part("name") namePart: RequestBody,
        @Part("amount") amountPart: RequestBody,
        @Part("currency") currencyPart: RequestBody,
        @Part("expense_date") datePart: RequestBody,
        @Part("category_id") categoryIdPart: RequestBody,
        @Part("report_id") expenseReportIdPart: RequestBody? = null,
        @Part("report_name") expenseReportNamePart: RequestBody?,
        @Part attachmentPart: MultipartBody.Part? = null,
        @Part("description") descriptionPart: RequestBody? = null,
        @Part("delete_attachment") deleteAttachmentPart: RequestBody? = null,
    ): Single<ResponseExpenseUpdateSuccess>

    /**
     * Get expenses.
     */
    @Headers("Accept: application/json")
    @GET("expenses")
    fun getExpenses(
        @Header("Authorization") bearer: String,
        @Query("orderBy") orderBy: String,
        @Query("direction") direction: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
    ): Single<ResponseExpenseListSuccess>

    /**
     * Get expenses for current report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{id}/expenses")
    fun getExpenseListForReport(
        @Header("Authorization") jwtToken: String,
        @Path(value = "id", encoded = true) reportId: Long,
    ): Single<ResponseExpenseListForReportSuccess>

    /**
     * Get expense for current id.
     */
    @Headers("Accept: application/json")
    @GET("expenses/{expense_id}")
    fun getExpenseForId(
        @Header("Authorization") bearer: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long
    ): Single<ResponseExpenseByIdSuccess>

    /**
     * Delete expense for current id.
     */
    @Headers("Accept: application/json")
    @DELETE("expenses/{expense_id}")
    fun deleteExpense(
        @Header("Authorization") bearer: String,
        @Path(value = "expense_id", encoded = true) expenseId: Long
    ): Single<ResponseExpenseDeleteSuccess>

    /* ############################## Reports ############################## */

    /**
     * Get reports.
     */
    @Headers("Accept: application/json")
    @GET("reports")
    fun getReports(
        @Header("Authorization") jwtToken: String,
        @Query("column") orderBy: String,
        @Query("order") direction: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("status") status: String?,
        @Query("from") startDate: String?,
        @Query("to") endDate: String?,
    ): Single<ResponseReportListSuccess>

    /**
     * Get report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{report_id}")
    fun getReportForId(
        @Header("Authorization") jwtToken: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
    ): Single<ResponseReportByIdSuccess>

    /**
     * Get history for report.
     */
    @Headers("Accept: application/json")
    @GET("reports/{report_id}/history")
    fun getReportHistory(
        @Header("Authorization") jwtToken: String,
        @Path(value = "report_id", encoded = true) reportId: Long,
    ): Single<ResponseReportHistorySuccess>

    /**
     * Update report.
     */
    @Headers("Accept: application/json")
    @PUT("reports/{report_id}")
    fun updateReport(
        @Header("Authorization") jwtToken: String,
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
        @Header("Authorization") jwtToken: String,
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
