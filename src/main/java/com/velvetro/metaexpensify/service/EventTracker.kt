/*
 * Declares the analytics events the app reports: screen openings, filter and sort changes, expense
 * and report edits, and login and sign-up outcomes. Each method takes only the details of its
 * event and leaves to an implementation how and where they are sent.
 */
package com.velvetro.metaexpensify.service

import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue

interface EventTracker {
    fun trackExpenseEditorOpenedFromReportViewer()
    fun trackReportViewerOpened()
    fun trackTimeFilterUsedInMyReports()
    fun trackStatusFilterUsedInMyReports()
    fun trackMyReportsSortChanged(newValue: ThreeColumnSortValue)
    fun trackAddExpenseTap()
    fun trackExpenseEditorOpenedFromExpenseList()
    fun trackExpenseSortChanged(newValue: ThreeColumnSortValue)
    fun trackExpenseDeletion()
    /**
     * The nullable fields stand for optional parts of an expense; an implementation decides how to
     * report the ones that are absent.
     */
    fun trackExpenseCreation(category: String?,
                             attachment: String?,
                             attachedToReport: String?,
                             description: String?)

    fun trackExpenseUpdate(category: String?,
                           attachment: String?,
                           attachedToReport: String?,
                           description: String?)

    fun trackReportCreation(name: String)
    fun trackLoginScreenOpened()
    fun trackLoginSuccess()
    fun trackRegistrationCodeSuccess()
    fun trackSignUpScreenOpened()
    fun trackSignUpSuccess(email: String?)
    /**
     * The exception and the message are both nullable, so a failure can be reported with either,
     * both or neither.
     */
    fun trackSignUpFailure(email: String?, e: Exception?, msg: String?)
    fun trackLoginFailure(e: Exception?, msg: String?)
    fun trackPasswordRecoveryRequest()
}
