/*
 * Sends each tracked event to Amplitude, and some of them to AppsFlyer as well. Each public method
 * builds its event properties and then calls one of four private helpers that talk to the SDK
 * clients. Amplitude gets a JSONObject built by JSONHelper, and AppsFlyer gets a map with String
 * keys. Nullable values go to JSONHelper as they are, but the AppsFlyer maps replace them with
 * empty strings. The class holds no state beyond the injected clients, the context and a log tag.
 */
package com.velvetro.metaexpensify.service

import android.content.Context

import com.amplitude.api.AmplitudeClient
import com.appsflyer.AppsFlyerLib
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.JSONHelper
import com.velvetro.metaexpensify.util.LogUtils

import javax.inject.Inject

import org.json.JSONObject

/**
 * The application context is passed with every AppsFlyer call; the Amplitude calls need only the
 * client.
 */
class EventTrackerImpl @Inject constructor(private val appContext: Context,
                                            private val amplitudeClient: AmplitudeClient,
                                            private val appsFlyerInstance: AppsFlyerLib) : EventTracker {
    /**
     * Only the two filter methods use this tag, for their log lines.
     */
    private val logTag = this::class.java.simpleName

    /**
     * Uses the same event name, expenseEditorOpened, as trackExpenseEditorOpenedFromExpenseList;
     * only the from screen property tells the two apart.
     */
    override fun trackExpenseEditorOpenedFromReportViewer() {
        trackEventAmplitude("expenseEditorOpened",
                JSONHelper.createJsonObjectWithFields(
                        "from screen" to "report viewer"))
    }

    override fun trackReportViewerOpened() {
        trackEventAmplitude("reportViewerOpened")
    }

    override fun trackTimeFilterUsedInMyReports() {
        LogUtils.logInfo(logTag, "Tracking time filter change")

        trackEventAmplitude("timeFilterUsedInMyReports")
    }

    override fun trackStatusFilterUsedInMyReports() {
        LogUtils.logInfo(logTag, "Tracking status filter change")

        trackEventAmplitude("statusFilterUsedInMyReports")
    }

    /**
     * FormatHelper derives both the column and the direction from the same sort value, using its
     * report variants; this event goes to Amplitude only.
     */
    override fun trackMyReportsSortChanged(newValue: ThreeColumnSortValue) {
        trackEventAmplitude("myReportsSortChanged",
                            JSONHelper.createJsonObjectWithFields(
                                    "sort by" to FormatHelper.getReportColumnBySortValue(newValue),
                                    "order" to FormatHelper.getReportFullDirectionBySortValue(newValue)))
    }

    override fun trackAddExpenseTap() {
        trackEventAmplitude("addExpenseTapped")
    }

    override fun trackExpenseEditorOpenedFromExpenseList() {
        trackEventAmplitude("expenseEditorOpened",
                            JSONHelper.createJsonObjectWithFields(
                                    "from screen" to "expense list"))
    }

    /**
     * Same shape as the reports sort event, but it uses the expense variants of the FormatHelper
     * lookups and the event name myExpensesSortChanged.
     */
    override fun trackExpenseSortChanged(newValue: ThreeColumnSortValue) {
        trackEventAmplitude("myExpensesSortChanged",
                            JSONHelper.createJsonObjectWithFields(
                                    "sort by" to FormatHelper.getExpenseColumnBySortValue(newValue),
                                    "order" to FormatHelper.getExpenseFullDirectionBySortValue(newValue)))
    }

    override fun trackExpenseDeletion() {
        trackEventAmplitude("expenseDeleted")
    }

    override fun trackExpenseCreation(category: String?,
                                      attachment: String?,
                                      attachedToReport: String?,
                                      description: String?) {
        // Only whether a description exists is reported, never its text. Null, an empty string or
        // whitespace such as three spaces all give empty; anything else gives filled.
        val descriptionValue = if (description.isNullOrBlank()) {
            "empty"
        } else {
            "filled"
        }

        val propsAmplitude = JSONHelper.createJsonObjectWithFields(
                "category" to category,
                "attachment" to attachment,
                "attached to report" to attachedToReport,
                "description" to descriptionValue)

        // A Map of Any cannot hold null, so each nullable field becomes an empty string. For
        // example, a null category reaches AppsFlyer as an empty string but goes to JSONHelper as
        // null.
        val propsAppsFlyer = mapOf<String, Any>(
                "category" to category.orEmpty(),
                "attachment" to attachment.orEmpty(),
                "attached to report" to attachedToReport.orEmpty(),
                "description" to descriptionValue)

        trackEventAmplitude("expenseCreated", propsAmplitude)
        // Amplitude is called first; if that call throws, the AppsFlyer call does not run.
        trackEventAppsFlyer("expenseCreated", propsAppsFlyer)
    }

    /**
     * Builds the same properties as trackExpenseCreation, with the same empty or filled rule for
     * the description, but reports only to Amplitude.
     */
    override fun trackExpenseUpdate(category: String?,
                                    attachment: String?,
                                    attachedToReport: String?,
                                    description: String?) {
        val descriptionValue = if (description.isNullOrBlank()) {
            "empty"
        } else {
            "filled"
        }

        val propsAmplitude = JSONHelper.createJsonObjectWithFields(
                "category" to category,
                "attachment" to attachment,
                "attached to report" to attachedToReport,
                "description" to descriptionValue)

        trackEventAmplitude(type = "expenseUpdated", properties = propsAmplitude)
    }

    /**
     * The report name is non-null, so both services get it as given, with no empty-string
     * fallback.
     */
    override fun trackReportCreation(name: String) {
        val propsAmplitude = JSONHelper.createJsonObjectWithFields("name" to name)
        val propsAppsFlyer = mapOf("name" to name)
        trackEventAmplitude("reportCreated", propsAmplitude)
        trackEventAppsFlyer("reportCreated", propsAppsFlyer)
    }

    /**
     * Sent to both services under the same event name; the AppsFlyer call carries an empty value
     * map.
     */
    override fun trackLoginScreenOpened() {
        trackEventAmplitude("loginScreenOpened")
        trackEventAppsFlyer("loginScreenOpened")
    }

    override fun trackLoginSuccess() {
        trackEventAmplitude("loginSuccess")
        trackEventAppsFlyer("loginSuccess")
    }

    /**
     * Sent to Amplitude only, like the report viewer, filter, add-expense, deletion and
     * forgot-password events.
     */
    override fun trackRegistrationCodeSuccess() {
        trackEventAmplitude("registrationCodeEnteredSuccess")
    }

    override fun trackSignUpScreenOpened() {
        trackEventAmplitude("signupScreenOpened")
        trackEventAppsFlyer("signupScreenOpened")
    }

    override fun trackSignUpSuccess(email: String?) {
        // Only the domain that FormatHelper takes from the address is sent; a null result becomes
        // an empty string for AppsFlyer.
        val domain = FormatHelper.getDomainFromEmail(email)
        val propsAmplitude = JSONHelper.createJsonObjectWithFields("domain" to domain)
        val propsAppsFlyer = mapOf("domain" to domain.orEmpty())
        trackEventAmplitude("signupSuccess", propsAmplitude)
        trackEventAppsFlyer("signupSuccess", propsAppsFlyer)
    }

    override fun trackSignUpFailure(email: String?, e: Exception?, msg: String?) {
        val domain = FormatHelper.getDomainFromEmail(email)
        // Throwable.toString gives the class name, plus the message when there is one; the result
        // is null when no exception is passed.
        val errorType = e?.toString()
        val propsAmplitude = JSONHelper.createJsonObjectWithFields("domain" to domain,
                                                                  "error type" to errorType,
                                                                  "error text" to msg)
        // Kotlin infers this as Map<String, String>, which the helper accepts as Map<String, Any>
        // because map values are covariant.
        val propsAppsFlyer = mapOf("domain" to domain.orEmpty(), "error type" to errorType.orEmpty(),
                                   "error text" to msg.orEmpty())
        trackEventAmplitude("signupFailed", propsAmplitude)
        trackEventAppsFlyer("signupFailed", propsAppsFlyer)
    }

    override fun trackLoginFailure(e: Exception?, msg: String?) {
        val errorType = e?.toString()
        val propsAmplitude = JSONHelper.createJsonObjectWithFields("error type" to errorType,
                                                                  "error text" to msg)
        val propsAppsFlyer = mapOf("error type" to errorType.orEmpty(), "error text" to msg.orEmpty())
        trackEventAmplitude("loginFailed", propsAmplitude)
        trackEventAppsFlyer("loginFailed", propsAppsFlyer)
    }

    override fun trackPasswordRecoveryRequest() {
        trackEventAmplitude("forgotPassword")
    }

    /**
     * The two Amplitude overloads differ only in whether a property object is attached.
     */
    private fun trackEventAmplitude(type: String) {
        amplitudeClient.logEvent(type)
    }

    private fun trackEventAmplitude(type: String, properties: JSONObject) {
        amplitudeClient.logEvent(type, properties)
    }

    /**
     * Events that have no properties are sent to AppsFlyer with an empty value map.
     */
    private fun trackEventAppsFlyer(type: String) {
        appsFlyerInstance.logEvent(appContext, type, emptyMap())
    }

    private fun trackEventAppsFlyer(type: String, eventValues: Map<String, Any>) {
        appsFlyerInstance.logEvent(appContext, type, eventValues)
    }
}
