/*
 * Hosts the app's navigation drawer and toolbar, starts the system file picker, camera and
 * image-crop screens, and sends their results on to the matching view models. onCreate sets up the
 * user observer, dependency injection, the navigation graph and view-model observations, in that
 * order. Each external screen is started with a request code, and onActivityResult uses that code
 * to route the result to its handler. A change of user re-registers the Intercom, Amplitude and
 * Smartlook identities. The drawer's logout item clears those identities along with the per-user
 * view-model state.
 */
package com.velvetro.metaexpensify.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.google.android.material.navigation.NavigationView
import com.velvetro.metaexpensify.MainApplication
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.UserUiModel
import com.velvetro.metaexpensify.manager.UserManager
import com.velvetro.metaexpensify.util.InputHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import com.velvetro.metaexpensify.viewmodel.CameraVM
import com.velvetro.metaexpensify.viewmodel.CropVM
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM
import com.velvetro.metaexpensify.viewmodel.FilePickerVM
import com.velvetro.metaexpensify.viewmodel.MainActivityVM
import com.velvetro.metaexpensify.viewmodel.ReportListVM
import com.velvetro.metaexpensify.viewmodel.UserVM
import com.smartlook.sdk.smartlook.Smartlook
import com.smartlook.sdk.smartlook.core.session.model.UserProperties
import com.yalantis.ucrop.UCrop
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class MainActivity : AppCompatActivity(), FilePickerRequestListener,
    CameraRequestListener, CropRequestListener, UnreadConversationCountListener {

    /**
     * The request codes have to be distinct, because onActivityResult picks its handler by code
     * alone and hands any unknown code to the superclass.
     */
    companion object {
        /**
         * Also used for images, since the picker accepts both image and PDF MIME types.
         */
        private const val REQUEST_CODE_PICK_PDF = 1
        private const val REQUEST_CODE_CROP = 2
        private const val REQUEST_CODE_CAMERA = 3
    }

    /**
     * Built in setupNavigation and read in onSupportNavigateUp, so navigating up before onCreate
     * finishes would throw.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Filled by appComponent.inject(this) in injectViewModels and used only in handleLogOut.
     */
    @Inject lateinit var userManager: UserManager
    private val logTag = this::class.java.simpleName

    private val activityVM by viewModels<MainActivityVM>()
    private val filePickerVM by viewModels<FilePickerVM>()
    private val cameraVM by viewModels<CameraVM>()
    private val cropVM by viewModels<CropVM>()
    private val expenseListVM by viewModels<ExpenseListVM>()
    private val reportListVM by viewModels<ReportListVM>()
    private val userVM by viewModels<UserVM>()
    private val authorizationVM by viewModels<AuthorizationVM>()

    /**
     * The order matters here. checkForCurrentUser reads liveUser before the observer is attached.
     * The observer then delivers any current user once the activity starts. Injection must run
     * before the logout path can touch userManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(activity_main_toolbar)

        checkForCurrentUser()
        userVM.liveUser.observe(this) { user -> liveUserValueChanged(user) }

        injectViewModels()
        setupNavigation()
        setupObservations()
    }

    /**
     * Runs after onNewIntent when the activity is reused, so the push-notification check sees the
     * newest intent.
     */
    override fun onResume() {
        super.onResume()

        checkIfOpenedViaPushNotification()
    }

    override fun onDestroy() {
        Intercom.client().removeUnreadConversationCountListener(this)

        super.onDestroy()
    }

    /**
     * setIntent replaces the launch intent so that the next onResume reads the new extras rather
     * than the old ones.
     */
    override fun onNewIntent(intent: Intent?) {
        LogUtils.logInfo(logTag, "onNewIntent called.")
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.activity_main_nav_host)
        // Falls back to the default handling when the nav controller cannot go up, for example at
        // a top-level destination.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * When back is blocked, the whole task is moved to the background instead of popping the
     * stack. Example: on the expense list with authorizationFragment beneath it, back hides the
     * app rather than returning to login.
     */
    override fun onBackPressed() {
        val navController = findNavController(R.id.activity_main_nav_host)
        val currentDestination = navController.currentDestination
        val previousDestination = navController.previousBackStackEntry?.destination

        if (canUseDefaultBackBehaviour(currentDestination, previousDestination)) {
            InputHelper.hideKeyboard(this)
            super.onBackPressed()
        } else {
            LogUtils.logInfo(logTag, "LoginFragment. Going back is not allowed.")
            moveTaskToBack(true)
        }
    }

    override fun filePickerRequested() {
        val mimeTypes = arrayOf("image/*", "application/pdf")
        val intent = Intent().apply {
            action = Intent.ACTION_OPEN_DOCUMENT
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            type = "*/*"
        }
        val chooser = Intent.createChooser(intent, getString(R.string.expense_ae_choose_invoice))

        // The check runs on the bare intent and not on the chooser, because a chooser intent
        // itself always resolves.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(chooser, REQUEST_CODE_PICK_PDF)
        } else {
            LogUtils.logError(logTag, "Can't resolve activity.")
            informAboutFilePickerFailure(getString(R.string.error_file_picker_no_activity))
        }
    }
    /**
     * There are three failure branches, each with its own message: no camera app, an IOException,
     * or no file. An IOException reports the general failure and then returns null, so the
     * invalid-file message is sent as well.
     */
    override fun cameraRequested() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                LogUtils.logError(logTag, "IOException ${ex.localizedMessage}")
                informAboutCameraFlowFailure(getString(R.string.error_camera_flow_general_failure))
                null
            }
            if (photoFile != null) {
                val photoUri: Uri = FileProvider.getUriForFile(
                    this,
                    "com.velvetro.metaexpensify.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA)
            } else {
                LogUtils.logError(logTag, "photoFile is null.")
                informAboutCameraFlowFailure(getString(R.string.error_camera_flow_invalid))
            }
        } else {
            LogUtils.logError(logTag, "Can't resolve activity")
            informAboutCameraFlowFailure(getString(R.string.error_camera_flow_no_activity))
        }
    }

    override fun cropRequested(uri: Uri) {
        LogUtils.logInfo(logTag, "Crop requested.")
        startImageCropFlow(uri, REQUEST_CODE_CROP)
    }

    /**
     * Re-runs injection only when the event's contentIfNotHandled is non-null.
     */
    private fun setupObservations() {
        activityVM.reinjectionNeeded.observe(this) {
            if(it.contentIfNotHandled != null) {
                injectViewModels()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        when (requestCode) {
            REQUEST_CODE_PICK_PDF -> handlePickPdfResult(resultCode, resultData)
            REQUEST_CODE_CROP -> handleCropResult(resultCode, resultData)
            REQUEST_CODE_CAMERA -> handleCameraResult(resultCode, resultData)
            else -> super.onActivityResult(requestCode, resultCode, resultData)
        }
    }

    /**
     * Intercom pushes the unread conversation count here.
     */
    override fun onCountUpdate(unreadCount: Int) {
        val navView = findViewById<NavigationView>(R.id.activity_main_nav_view)
        val menu = navView.menu
        val menuItem = menu.findItem(R.id.intercom)
        val view = menuItem.actionView
        val tv = view as TextView
        setMsgCount(unreadCount, tv)
    }

    /**
     * A cancelled or failed pick is only logged; filePickerVM gets no failure call. If the result
     * has neither data nor clipData, nothing happens.
     */
    private fun handlePickPdfResult(resultCode: Int, resultData: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.logInfo(logTag, "Activity result ok.")
            resultData?.also { returnIntent ->
                // With several files picked, only clipData holds them, and the first is taken.
                val returnUri = returnIntent.data ?: returnIntent.clipData?.getItemAt(0)?.uri
                returnUri?.also {
                    LogUtils.logInfo(logTag, "Selected uri: $returnUri")
                    filePickerVM.filePickerSuccess(returnUri)
                }
            }
        } else {
            LogUtils.logError(logTag, "Activity result not ok. :)")
        }
    }

    /**
     * A missing result intent and a null UCrop output both report the same crop failure. A non-OK
     * result, such as a cancel, is only logged.
     */
    private fun handleCropResult(resultCode: Int, resultData: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.logInfo(logTag, "Activity result ok.")
            resultData?.also { returnIntent ->
                val returnUri = UCrop.getOutput(returnIntent)
                if(returnUri != null) {
                    LogUtils.logInfo(logTag, "Resulting uri: $returnUri")
                    cropVM.cropSuccess(returnUri)
                } else {
                    LogUtils.logError(logTag, "Crop result uri is null.")
                    informAboutCropFailure(getString(R.string.error_crop_general_failure))
                }
            } ?: run {
                LogUtils.logError(logTag, "Crop data is null.")
                informAboutCropFailure(getString(R.string.error_crop_general_failure))
            }
        } else {
            LogUtils.logError(logTag, "Activity result not ok. :)")
        }
    }

    /**
     * resultData is ignored. With EXTRA_OUTPUT set, the photo is in the file that createImageFile
     * made, and its URI is read back from cameraVM.lastFileUri.
     */
    private fun handleCameraResult(resultCode: Int, resultData: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.logInfo(logTag, "Activity result ok.")
            val uri = cameraVM.lastFileUri
            if(uri != null) {
                cameraVM.cameraFlowSuccess(uri)
            } else {
                LogUtils.logError(logTag, "Uri is null.")
            }
        } else {
            LogUtils.logError(logTag, "Activity result not ok.")
        }
    }

    /**
     * Returns false when either the current or the previous destination is authorizationFragment.
     * Example: current expenseListFragment with previous authorizationFragment gives false, and so
     * does current authorizationFragment with no previous entry.
     */
    private fun canUseDefaultBackBehaviour(
        currentDestination: NavDestination?,
        previousDestination: NavDestination?
    ): Boolean {
        return (previousDestination == null || previousDestination.id != R.id.authorizationFragment) &&
                (currentDestination == null || currentDestination.id != R.id.authorizationFragment)
    }

    /**
     * The extra is removed after reporting so that later onResume calls on the same intent don't
     * report the open again.
     */
    private fun checkIfOpenedViaPushNotification() {
        if (intent.hasExtra("push_notification")) {
            LogUtils.logInfo(logTag, "Opened via push notification.")
            activityVM.appOpenedViaPushNotification()
            intent.removeExtra("push_notification")
        }
    }

    /**
     * Injects both the activity, for userManager, and activityVM through the application's
     * component. Calling it again re-injects both.
     */
    private fun injectViewModels() {
        val appComponent = (application as MainApplication).getAppComponent()
        appComponent.inject(this)
        appComponent.inject(activityVM)
    }

    /**
     * A null user does nothing here. The unidentified Intercom registration happens only in
     * checkForCurrentUser and handleLogOut.
     */
    private fun liveUserValueChanged(user: UserUiModel?) {

        user?.let {
            initIntercomForUser(it)
            initIntercomAttributesForUser(it)
            initAmplitudeForUser(it)
            initSmartlookForUser(it)
        }
    }

    private fun initIntercomForUser(user: UserUiModel) {
        // Logging out first drops any earlier identity, including the unidentified one registered
        // at startup, before the user id is registered.
        Intercom.client().logout()
        val registration = Registration.create().withUserId(user.id.toString())
        Intercom.client().registerIdentifiedUser(registration)
    }

    private fun initIntercomAttributesForUser(user: UserUiModel) {
        val userAttributes: UserAttributes =
            UserAttributes.Builder().withName(user.name)
                .withEmail(user.email)
                .build()
        Intercom.client().updateUser(userAttributes)
        // Adds this activity as a count listener on every user change. onDestroy removes it.
        Intercom.client().addUnreadConversationCountListener(this)
    }

    private fun initAmplitudeForUser(user: UserUiModel) {
        // Nullable numeric fields are turned into strings with ?.toString(), so a missing value is
        // passed as null rather than as the text "null".
        val identify = Identify()
            .set("organization name", user.organizationName)
            .set("organization ID", user.organizationId?.toString())
            .set("role in organization", user.roleName)
            .set("total expenses a user has created", user.totalExpenses?.toString())
            .set("total reports created", user.totalReports?.toString())
            .set("subscription_ plan", user.subscriptionPlan)
            .set("user email", user.email)

        Amplitude.getInstance().identify(identify)
    }

    private fun initSmartlookForUser(user: UserUiModel) {
        // Missing email or names are sent as the literal text "null". The id is passed as it is.
        val userProperties = UserProperties()
            .put("user_id", user.id)
            .put("email", user.email ?: "null")
            .put("first_name", user.name ?: "null")
            .put("last_name", user.lastName ?: "null")

        Smartlook.setUserProperties(userProperties)
    }

    private fun checkForCurrentUser() {
        if (userVM.liveUser.value == null) {
            performActionsForUnidentifiedUser()
        }
    }

    /**
     * Lets Intercom run without a known user until liveUser supplies one.
     */
    private fun performActionsForUnidentifiedUser() {
        Intercom.client().registerUnidentifiedUser()
    }

    /**
     * Builds the crop destination from the source URI. Example: the path /a/b/img.jpg gives the
     * folder /a/b and the name img.jpg_crop_<millis>.jpg, placed under
     * getExternalFilesDir("/a/b"). A null path passes null, which selects the root of the app's
     * external files directory.
     */
    private fun startImageCropFlow(uri: Uri, requestCode: Int) {
        val lastSegmentOfSourceUri = uri.lastPathSegment
        val srcFolderName = uri.path?.substringBeforeLast('/')
        LogUtils.logInfo(logTag, "Source last segment: $lastSegmentOfSourceUri")

        val destFileName = "${lastSegmentOfSourceUri}_crop_${System.currentTimeMillis()}.jpg"
        val destFile = File(getExternalFilesDir(srcFolderName), destFileName)
        val destFilePath = destFile.path

        LogUtils.logInfo(logTag, "Destination path: $destFilePath")

        val destUri = Uri.fromFile(destFile)
        LogUtils.logInfo(logTag, "Destination uri: $destUri")

        // UCrop returns its result to onActivityResult under the given request code, where
        // REQUEST_CODE_CROP routes it to handleCropResult.
        UCrop.of(uri, destUri).start(this, requestCode)
    }

    /**
     * Returns null when external storage is unavailable. An IOException from createTempFile goes
     * to the caller.
     */
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat.getTimeInstance().format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        storageDir?.also {
            // createTempFile adds generated characters between the prefix and the suffix, so two
            // photos taken in the same time string still get distinct files.
            return File.createTempFile(
                "JPEG_${timeStamp}_", /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            ).apply {
                // Remember the file uri for the camera result
                cameraVM.newLastFileUri(Uri.fromFile(this))
            }
        }

        return null
    }

    /**
     * The three listed destinations are top-level, so the toolbar shows the drawer toggle there
     * instead of an up arrow.
     */
    private fun setupNavigation() {
        val navController = findNavController(R.id.activity_main_nav_host)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            R.id.expenseListFragment,
            R.id.reportListFragment,
            R.id.authorizationFragment
        ).setOpenableLayout(activity_main_drawer).build()

        setupActionBarWithNavController(navController, appBarConfiguration)

        setupDrawer(navController)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destination)
        }

        // The navigation view is looked up as nullable, so layouts without it skip drawer wiring.
        val navigationView: NavigationView? = findViewById(R.id.activity_main_nav_view)
        navigationView?.setupWithNavController(navController)
        // This must come after setupWithNavController, because setting the item-selected listener
        // replaces the one that call installed. The custom listener therefore does its own
        // navigate call.
        setupNavigationItemSelectedListener(navController)
        setupIntercomForNavigation()
    }

    private fun setupNavigationItemSelectedListener(navController: NavController) {
        val navigationView: NavigationView? = findViewById(R.id.activity_main_nav_view)

        navigationView?.setNavigationItemSelectedListener { menuItem ->
            activity_main_drawer?.closeDrawers()

            // The Intercom item opens the messenger and skips navigation, since it is not a graph
            // destination.
            if(menuItem.itemId == R.id.intercom) {
                activityVM.supportUiOpened()
                Intercom.client().displayMessenger()
            } else {
                // Handle other IDs
                when (menuItem.itemId) {
                    // Logout clears state first and then navigates to authorizationFragment
                    // through the navigate call below.
                    R.id.authorizationFragment -> handleLogOut()
                    R.id.expenseListFragment -> activityVM.switchedToExpenseListScreen()
                    R.id.reportListFragment -> activityVM.switchedToReportListScreen()
                }
                navController.navigate(menuItem.itemId)
            }

            // Returning true marks the tapped item as selected.
            true
        }
    }

    /**
     * Styles the unread-count badge and seeds it from Intercom's current count. Later changes come
     * through onCountUpdate.
     */
    private fun setupIntercomForNavigation() {
        val navigationView: NavigationView? = findViewById(R.id.activity_main_nav_view)
        val menu = navigationView?.menu
        val view = menu?.findItem(R.id.intercom)?.actionView
        val tv = view as TextView?
        tv?.gravity = Gravity.CENTER_VERTICAL
        tv?.setTypeface(null, Typeface.BOLD)
        tv?.setTextColor(resources.getColor(R.color.colorAccent))
        setMsgCount(Intercom.client().unreadConversationCount, tv)
    }

    private fun setupDrawer(navController: NavController) {
        // Only the open event does anything. It passes the nav controller to activityVM.
        activity_main_drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // No-op
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // No-op
            }

            override fun onDrawerOpened(drawerView: View) {
                activityVM.drawerOpened(navController)
            }

            override fun onDrawerClosed(drawerView: View) {
                // No-op
            }

        })
    }

    /**
     * A zero count clears the text, and any other count is shown as digits; for example, 3 shows
     * "3".
     */
    private fun setMsgCount(count: Int, tv: TextView?) {
        tv?.text = if (count == 0) "" else count.toString()
    }

    /**
     * Hides the toolbar on the login screen and shows it on every other destination.
     */
    private fun onDestinationChanged(destination: NavDestination) {
        if(destination.id == R.id.authorizationFragment) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    private fun informAboutFilePickerFailure(msg: String) {
        filePickerVM.filePickerFailure(msg)
    }

    private fun informAboutCameraFlowFailure(msg: String) {
        cameraVM.cameraFlowFailure(msg)
    }

    private fun informAboutCropFailure(msg: String) {
        cropVM.cropFailure(msg)
    }

    /**
     * Clears the push registration, the per-user view-model state and the analytics identities.
     * Intercom goes back to an unidentified user, as at startup. Then the stored user is logged
     * out and the login screen open is reported.
     */
    private fun handleLogOut() {
        activityVM.loggedOut()
        userVM.unregisterDeviceFromPushes(this@MainActivity)
        expenseListVM.cleanup()
        reportListVM.cleanup()
        userVM.cleanup()
        Smartlook.setUserProperties(UserProperties())
        Amplitude.getInstance().clearUserProperties()
        Intercom.client().logout()
        Intercom.client().registerUnidentifiedUser()
        userManager.logoutUser()
        authorizationVM.loginScreenOpened()
    }
}
