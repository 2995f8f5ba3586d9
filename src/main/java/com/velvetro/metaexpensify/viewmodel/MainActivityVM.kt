/*
 * Records analytics events for main-activity actions. Each public method delegates to a private
 * tracker that logs a named event through the injected AmplitudeClient. Every tracker runs inside
 * wrapLateinitInTryCatch. If injection has not yet filled amplitudeClient, the event is dropped
 * and reinjectionNeeded fires instead. Injection must therefore finish before events are recorded.
 */
package com.velvetro.metaexpensify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.amplitude.api.AmplitudeClient
import com.velvetro.metaexpensify.data.repository.AppRepository
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.JSONHelper

import javax.inject.Inject

class MainActivityVM : ViewModel() {
    @Inject
    lateinit var appRepository: AppRepository
    @Inject
    lateinit var amplitudeClient: AmplitudeClient
    private val logTag = javaClass.simpleName

    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>>
        get() = _reinjectionNeeded

    fun appOpenedViaPushNotification() {
        trackAppOpeningViaPushNotification()
    }

    fun supportUiOpened() {
        trackSupportUiOpened()
    }

    fun drawerOpened(navController: NavController) {
        trackDrawerOpened(navController)
    }

    fun loggedOut() {
        trackLogOut()
    }

    fun switchedToExpenseListScreen() {
        trackExpenseListSwitch()
    }

    fun switchedToReportListScreen() {
        trackReportListSwitch()
    }

    private fun trackLogOut() = wrapLateinitInTryCatch {
        amplitudeClient.logEvent("logOut")
    }

    private fun trackDrawerOpened(navController: NavController) {
        // The properties are built before the guarded call, from the current destination's label.
        // The label value is null when there is no destination or no label.
        val properties = JSONHelper.createJsonObjectWithFields(
            "from screen" to navController.currentDestination?.label?.toString()
        )
        wrapLateinitInTryCatch {
            amplitudeClient.logEvent("burgerMenuOpened", properties)
        }
    }

    private fun trackSupportUiOpened() = wrapLateinitInTryCatch {
        amplitudeClient.logEvent("SupportUIOpened")
    }

    private fun trackExpenseListSwitch() = wrapLateinitInTryCatch {
        amplitudeClient.logEvent("myExpensesOpened")
    }

    private fun trackReportListSwitch() = wrapLateinitInTryCatch {
        amplitudeClient.logEvent("myReportsOpened")
    }

    private fun trackAppOpeningViaPushNotification() = wrapLateinitInTryCatch {
        amplitudeClient.logEvent("openAppFromNotification")
    }

    // Signals that injection must be redone when an injected field is still unset
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        // Only the unset-lateinit error is caught, so other exceptions from logEvent propagate to
        // the caller. A dropped event is not retried after reinjection.
        try {
            operation.invoke()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }
}
