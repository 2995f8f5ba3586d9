package com.velvetro.metaexpensify.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvetro.metaexpensify.data.model.result.UserResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUser
import com.velvetro.metaexpensify.data.model.ui.UserUiModel
import com.velvetro.metaexpensify.data.repository.UserRepository
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class UserVM : ViewModel() {
    /**
     * Automatically initialized at DI level.
     * */
    @Inject
    lateinit var userRepository: UserRepository

    private val logTag = this::class.java.simpleName

    internal val compositeDisposable = CompositeDisposable()

    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>>
        get() = _reinjectionNeeded

    private val _liveUser = MutableLiveData<UserUiModel>()
    val liveUser: LiveData<UserUiModel>
        get() = _liveUser

    override fun onCleared() {
        // Disposes pending subscriptions so no handler writes LiveData after the ViewModel is
        // gone; clear() leaves the container reusable.
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "UserVM cleared.")
        super.onCleared()
    }

    fun cleanup() {
        // Observers of liveUser receive null here and must accept a missing user.
        _liveUser.value = null
    }

    /**
     * Pull info about user from [UserRepository].
     * */
    fun fetchUserInfo() {
        LogUtils.logInfo(logTag, "User info fetch requested.")
        wrapLateinitInTryCatch {
            // Results are observed on the main thread because the handlers assign LiveData values
            // directly.
            compositeDisposable.add(userRepository.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleUserInfoOnNext, ::handleUserInfoOnError, ::handleUserInfoOnComplete)
            )
        }
    }

    /**
     * Unregister device uuid from pushes.
     *
     * @param context is used for obtaining the device uuid.
     * */
    fun unregisterDeviceFromPushes(context: Context) {
        LogUtils.logInfo(logTag, "Unregistering device")
        wrapLateinitInTryCatch {
            // The uuid is read on the calling thread; only the repository call runs on the io
            // scheduler.
            val uuid = userRepository.getUuid(context)

            compositeDisposable.add(userRepository.unregisterDevice(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, ::handleDeleteDeviceOnError)
            )
        }
    }

    /**
     * Register device in order to receive pushes.
     *
     * @param fcmToken is a token that will be used to identify device that should receive fcm's.
     * @param context is used for obtaining the device uuid.
     * */
    fun registerDeviceForPushes(context: Context, fcmToken: String) {
        LogUtils.logInfo(logTag, "Registering device for pushes")
        wrapLateinitInTryCatch {
            val uuid = userRepository.getUuid(context)
            compositeDisposable.add(userRepository.registerDevice(uuid, fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, ::handleRegisterDeviceOnError)
            )
        }
    }

    internal fun handleUserInfoOnNext(t: UserResult) {
        LogUtils.logInfo(logTag, "User onNext $t")

        when (t) {
            is UserResult.Local -> {
                // Local results go straight to the UI; only Remote results are also written back
                // to local storage.
                _liveUser.value = Converter.convertUserRoomToUserUi(t.result)
            }
            is UserResult.Remote -> {
                // TODO: Add some error handling or ignore only positive http statuses?
                t.result.data?.let {
                    // A Remote reply without data is skipped, so the current user value stays as
                    // it was.
                    _liveUser.value = Converter.convertUserResponseToUserUi(it)
                    // Started after the UI update, so the screen does not wait for the local
                    // write.
                    updateLocalData(it)
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    private fun updateLocalData(remote: ResponseUser) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(userRepository.updateLocalUser(remote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, ::handleUpdateLocalUserOnError)
            )
        }
    }

    internal fun handleUserInfoOnError(e: Throwable) {
        LogUtils.logError(logTag, "User onError $e")
    }

    internal fun handleUpdateLocalUserOnError(e: Throwable) {
        LogUtils.logError(logTag, "UpdateLocalUser onError $e")
    }

    internal fun handleDeleteDeviceOnError(e: Throwable) {
        LogUtils.logError(logTag, "DeleteDevice onError $e")
    }

    internal fun handleRegisterDeviceOnError(e: Throwable) {
        LogUtils.logError(logTag, "RegisterDevice onError $e")
    }

    internal fun handleUserInfoOnComplete() {
        LogUtils.logInfo(logTag, "User onComplete")
    }

    /**
     * Used as wrapper that is catching possible  [UninitializedPropertyAccessException] due to lateinit [userRepository].
     * In case when use case run on process death and reinjection was not performed immediately, setup the [_reinjectionNeeded] as one-off event, the result can be
     * easily consumed in observer.
     * */
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        // Only a missing injection is caught here; any other exception from operation reaches the
        // caller. Assigning value requires the main thread, so this must be called from it.
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            // Wrapped in Event so observers can treat the reinjection request as a one-off.
            _reinjectionNeeded.value = Event(Unit)
        }
    }
}
