/*
 * Drives one screen that creates, edits, shows read-only, or deletes a single expense. The
 * navigation argument expenseId is checked in onAttach: -1 means creation. onAttach also starts
 * loading the expense and the editable reports once per fragment-scoped view model; views are
 * wired in onViewCreated and view model events are observed in onActivityCreated. Text edits and
 * spinner picks are copied into ExpenseAddEditVM fields as they change. On Done, the current view
 * state is gathered into an ExpenseAddEditUiModel and passed to the view model. Attachments arrive
 * through activity-scoped picker, camera and crop view models, and images go through cropping
 * before being stored and previewed.
 */
package com.velvetro.metaexpensify.view.fragment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.data.model.ui.UserUiModel
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.ext.changeVisibility
import com.velvetro.metaexpensify.util.ext.getExpensesComponent
import com.velvetro.metaexpensify.util.ext.hideKeyboard
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.setupStrSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.util.ext.showSnackbar
import com.velvetro.metaexpensify.view.CameraRequestListener
import com.velvetro.metaexpensify.view.CropRequestListener
import com.velvetro.metaexpensify.view.FilePickerRequestListener
import com.velvetro.metaexpensify.viewmodel.CameraVM
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import com.velvetro.metaexpensify.viewmodel.CropVM
import com.velvetro.metaexpensify.viewmodel.CurrencyVM
import com.velvetro.metaexpensify.viewmodel.ExpenseAddEditVM
import com.velvetro.metaexpensify.viewmodel.FilePickerVM
import com.velvetro.metaexpensify.viewmodel.UserVM
import com.smartlook.sdk.smartlook.Smartlook
import java.util.Calendar

/**
 * Screen for one expense; the navigation argument decides whether it starts blank or loads an
 * existing expense.
 */
class ExpenseAddEditFragment : Fragment() {

    // Internal vars
    internal val logTag = this::class.java.simpleName
    /**
     * Captured when the fragment is instantiated; both the default date text and the date picker's
     * starting day come from this instance, so they stay on that day even if the screen stays open
     * past midnight.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Starts as true and is only settled in onAttach, so anything reading it must run after
     * attachment.
     */
    internal var isInCreationMode = true

    /**
     * Assigned in setupNavigation; closeFragment writes to it, so closing must not happen before
     * the view has been set up.
     */
    lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Null until onCreateOptionsMenu runs; until then hideMenuItemsByIds has nothing to hide.
     */
    private var optionsMenu: Menu? = null

    // Args
    private val args: ExpenseAddEditFragmentArgs by navArgs()

    // vm
    internal val expenseAddEditVM: ExpenseAddEditVM by viewModels()
    /**
     * These view models are scoped to the host activity, so their state outlives this fragment;
     * only expenseAddEditVM is scoped to this fragment.
     */
    private val categoryVM: CategoryVM by activityViewModels()
    private val currencyVM: CurrencyVM by activityViewModels()
    private val filePickerVM: FilePickerVM by activityViewModels()
    private val cameraVM: CameraVM by activityViewModels()
    private val cropVM: CropVM by activityViewModels()
    internal val userVM: UserVM by activityViewModels()

    // Fragment flow

    override fun onAttach(context: Context) {
        // Order matters: injection comes first so the view model has its dependencies, and the
        // mode is set before loading because attemptToLoadExpenseData branches on
        // isInCreationMode.
        super.onAttach(context)
        injectViewModel()
        determineIfInCreationMode()
        attemptToLoadData(args.expenseId)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout must contain every view id looked up below; most lookups use safe
        // calls, but setNewDate does not.
        return inflater.inflate(R.layout.fragment_expense_add_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers the root view with the Smartlook SDK before the screen is configured.
        Smartlook.registerWhitelistedView(view)
        // Toolbar, back handling and views all read isInCreationMode, which onAttach has already
        // set.
        setupToolbar()
        setupNavigation()
        setupViews(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are attached to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and re-added on the next view.
        setupObservations()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Kept so that setupViewsForReadOnly, which may run later, can hide items in this same
        // menu.
        optionsMenu = menu
        // Creation mode gets the add menu, which has only a Done action; edit mode gets Done and
        // Delete.
        if (isInCreationMode) {
            inflater.inflate(R.menu.expense_add_menu, menu)
        } else {
            inflater.inflate(R.menu.expense_edit_menu, menu)
        }
        // Read-only data may have arrived before the menu existed.
        if (!expenseIsNotReadOnly()) hideMenuItemsByIds(R.id.action_edit_done, R.id.action_edit_delete)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // Sending the toolbar Up arrow through the dispatcher lets onBackPressedCallback run,
            // so Up and system back both get the discard prompt.
            requireActivity().onBackPressedDispatcher.onBackPressed()
            true
        }
        // Each handler returns true to mark the menu event as consumed.
        R.id.action_add_done -> {
            handleAddDoneAction()
        }
        R.id.action_edit_done -> {
            handleEditDoneAction()
        }
        R.id.action_edit_delete -> {
            handleEditDeleteAction()
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    // Setup

    private fun setupToolbar() {
        (activity as AppCompatActivity).supportActionBar?.let {
            // Title follows the mode; when the activity has no support action bar,
            // setHasOptionsMenu is never called, so no menu is shown.
            if (isInCreationMode) {
                it.setTitle(R.string.expense_create_toolbar_title)
            } else {
                it.setTitle(R.string.expense_edit_toolbar_title)
            }
            setHasOptionsMenu(true)
        }
    }

    /**
     * The callback is enabled from the start, so every back press goes to the discard check until
     * closeFragment disables it.
     */
    private fun setupNavigation() {

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                conditionallyPromptDiscardConfirmation()
            }
        }
        // Binding to viewLifecycleOwner removes the callback when the view is destroyed, so a
        // recreated view registers only its own.
        requireActivity().onBackPressedDispatcher.addCallback(this.viewLifecycleOwner, onBackPressedCallback)
    }

    // Nav & Confirmations

    private fun conditionallyPromptDiscardConfirmation() {
        // Read-only expenses close at once. Otherwise the values now in the views are compared
        // with the loaded or default expense, and the prompt appears only when they differ.
        if (expenseAddEditVM.readOnly.value != true && changesDetected(constructAddEditUiModel())) {
            // Only the positive button closes the screen; the negative button just dismisses the
            // dialog, so the user stays on the form.
            showConfirmationDialog(getString(R.string.expense_ae_back_confirmation_msg)) {
                closeFragment(withCallback = false)
            }
        } else {
            closeFragment(withCallback = false)
        }
    }

    // Observers

    private fun setupObservations() {
        // Each call below registers observers only; nothing runs until the view models emit.
        observeErrorMessages()
        setupExpenseAddEditVmRelatedObservations()
        setupFilePickerVmRelatedObservations()
        setupCameraVmRelatedObservations()
        setupCropVmRelatedObservations()
    }

    private fun observeErrorMessages() {
        // When the view is absent, no snackbars are wired; at onActivityCreated the view already
        // exists.
        view?.let { view ->
            view.setupStrSnackbar(viewLifecycleOwner, filePickerVM.filePickerFailure)
            view.setupStrSnackbar(viewLifecycleOwner, cameraVM.cameraFlowFailure)
            view.setupStrSnackbar(viewLifecycleOwner, cropVM.cropFailure)
            // Networking and validation errors go through setupSnackbar, while the picker, camera
            // and crop failures go through setupStrSnackbar.
            view.setupSnackbar(viewLifecycleOwner, expenseAddEditVM.generalNetworkingError)
            view.setupSnackbar(viewLifecycleOwner, expenseAddEditVM.generalValidationError)
        }
    }

    private fun setupExpenseAddEditVmRelatedObservations() {

        // Each handled event re-runs injection into the same view model instance.
        expenseAddEditVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let {
                injectViewModel()
            }
        })

        // Not an event wrapper: every emitted value, including a repeat after view recreation, is
        // applied to the loading card.
        expenseAddEditVM.shouldShowMainLoadingIndicator.observe(viewLifecycleOwner, Observer {
            changeMainLoadingIndicatorVisibility(it)
        })

        // After add, edit or delete succeeds, the screen closes without the discard prompt,
        // because the callback is turned off first.
        expenseAddEditVM.expenseCrudOperationSuccess.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let {
                closeFragment(withCallback = false)
            }
        })

        // An operation failure is shown, then the screen closes.
        expenseAddEditVM.operationFailure.observe(viewLifecycleOwner, Observer {
            // The snackbar is attached to this fragment's view just before navigating away.
            it.contentIfNotHandled?.let { message ->
                view?.showSnackbar(message)
                closeFragment(withCallback = false)
            }
        })

        // The view model fills its error-id lists before this fires; showValidationErrors only
        // reads them.
        expenseAddEditVM.expenseAddEditValidationFailure.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let {
                showValidationErrors()
            }
        })
    }

    private fun setupFilePickerVmRelatedObservations() {
        // A picked file is handled in this fragment only when it arrives through this
        // activity-scoped success event.
        filePickerVM.filePickerSuccess.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let { handleFilePickerSuccess(it) }
        })
    }

    private fun setupCameraVmRelatedObservations() {
        // Camera results are never stored directly; they always go to cropping first.
        cameraVM.cameraFlowSuccess.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let { handleCameraFlowSuccess(it) }
        })
    }

    private fun setupCropVmRelatedObservations() {
        // The cropped image is the final attachment for both camera and image-file flows.
        cropVM.cropSuccess.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let { handleCropFlowSuccess(it) }
        })
    }

    // Flows

    private fun handleCropFlowSuccess(uri: Uri) {
        // The extension is taken from the URI string, and the preview is drawn from the values the
        // view model now holds, not from these locals.
        LogUtils.logInfo(logTag, "Observed uri $uri")
        val path = uri.toString()
        expenseAddEditVM.chosenFileUriChanged(path, FormatHelper.getExtFromPath(path))
        setupPhoto(expenseAddEditVM.chosenFileUri, expenseAddEditVM.chosenFileExtension)
    }

    private fun handleCameraFlowSuccess(uri: Uri) {
        LogUtils.logInfo(logTag, "Observed uri $uri")
        // getCropListener throws when the activity does not implement CropRequestListener, so the
        // camera flow needs that interface on the host.
        getCropListener().cropRequested(uri)
    }

    private fun handleFilePickerSuccess(uri: Uri) {
        LogUtils.logInfo(logTag, "Observed uri $uri")
        val type = MimeTypeMap.getSingleton()
        // The type comes from the content resolver, so it reflects the provider's MIME type and
        // not the file name.
        val mime = requireContext().contentResolver?.getType(uri)
        // Any type containing "image/" is sent to cropping, and its result returns through
        // cropSuccess. Other types, such as application/pdf, are stored as they are with the
        // extension MimeTypeMap maps them to.
        if (mime != null && mime.contains("image/")) {
            getCropListener().cropRequested(uri)
        } else {
            // Reached with a null MIME type too, so the lookup receives null in that case.
            val extractedExt = type.getExtensionFromMimeType(mime)
            expenseAddEditVM.chosenFileUriChanged(uri.toString(), extractedExt)
            setupPhoto(expenseAddEditVM.chosenFileUri, expenseAddEditVM.chosenFileExtension)
        }
    }

    // UI

    private fun changeMainLoadingIndicatorVisibility(shouldShow: Boolean) {
        // The card is looked up on each call, so it follows the current view after recreation.
        requireView().findViewById<CardView>(R.id.expense_add_edit_loading_cv)?.let {
            it.changeVisibility(shouldShow)
        }
    }

    /**
     * Text fields show their errors inline, while category and file errors have no text field and
     * are shown as one snackbar per error id.
     */
    private fun showValidationErrors() {
        requireView().findViewById<EditText>(R.id.expense_add_edit_title_et)?.let {
            it.showErrors(expenseAddEditVM.expenseAddEditTitleErrorIds)
        }
        requireView().findViewById<EditText>(R.id.expense_add_edit_amount_et)?.let {
            it.showErrors(expenseAddEditVM.expenseAddEditAmountErrorIds)
        }
        requireView().findViewById<EditText>(R.id.expense_add_edit_report_name_et)?.let {
            it.showErrors(expenseAddEditVM.expenseAddEditReportNameErrorIds)
        }
        requireView().findViewById<EditText>(R.id.expense_add_edit_description_et)?.let {
            it.showErrors(expenseAddEditVM.expenseAddEditDescriptionErrorIds)
        }
        // Each id is resolved with getString, so these lists must hold string resource ids.
        expenseAddEditVM.expenseAddEditCategoryErrorIds.forEach {
            view?.let { it1 -> it1.showSnackbar(getString(it)) }
        }
        expenseAddEditVM.expenseAddEditFileErrorIds.forEach {
            view?.let { it1 -> it1.showSnackbar(getString(it)) }
        }
    }

    /**
     * The checks run in order and the first match wins. An empty or null path means no file. An
     * image extension means a local image. Failing that, the path itself is tested for an image
     * extension, such as an attachment URL. Anything else is treated as a non-image file.
     */
    private fun setupPhoto(path: String?, ext: String?) {
        LogUtils.logInfo(logTag, "Setting up photo for path $path; ext $ext")
        when {
            noFileChosen(path) -> handleNoFileState()
            imageIsFromFileSystem(ext) -> handleImageFromFileSystemState(path)
            imageIsFromServer(path) -> handleImageFromServerState(path)
            else -> handleNonImageFile()
        }
    }

    /**
     * The preview is hidden, but the clear button stays so the attachment can still be removed;
     * only a generic file icon is shown.
     */
    private fun handleNonImageFile() {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_clear_iv)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_file_info_iv)?.setImageDrawable(resources.getDrawable(
            R.drawable.ic_insert_drive_file_24px))
    }

    /**
     * Relies on the path alone, for attachments whose extension field is not an image type.
     */
    private fun imageIsFromServer(path: String?) = FormatHelper.hasImgExtInPath(path)

    /**
     * Same preview as a local image, but the file-info icon is left as it was.
     */
    private fun handleImageFromServerState(path: String?) {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.let {
            Glide.with(it).load(path).centerCrop().into(it)
        }
        requireView().findViewById<ImageView>(R.id.expense_add_edit_clear_iv)?.visibility = View.VISIBLE
    }

    /**
     * Uses the same image test as isCropable, so every image shown this way can also be re-cropped
     * from the info button.
     */
    private fun imageIsFromFileSystem(ext: String?) = FormatHelper.isImageExt(ext)

    /**
     * The info icon switches to the crop-style icon, because setupFileInfoButton starts cropping
     * for image extensions.
     */
    private fun handleImageFromFileSystemState(path: String?) {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.let {
            Glide.with(it).load(path).centerCrop().into(it)
        }
        requireView().findViewById<ImageView>(R.id.expense_add_edit_clear_iv)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_file_info_iv)?.setImageDrawable(resources.getDrawable(
            R.drawable.ic_settings_overscan_24px))
    }

    /**
     * True for null and for "", so the empty fileUriString of constructDefaultExpense counts as no
     * file.
     */
    private fun noFileChosen(path: String?) = path.isNullOrEmpty()

    /**
     * Both preview and clear button are hidden, since there is nothing to show or clear.
     */
    private fun handleNoFileState() {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_photo_iv)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_clear_iv)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.expense_add_edit_file_info_iv)?.setImageDrawable(resources.getDrawable(
            R.drawable.ic_browser_not_supported_24px))
    }

    /**
     * Date, category and currency are wired in both modes; the editable or read-only choice comes
     * from the view model's readOnly value at this moment.
     */
    private fun setupViews(savedInstanceState: Bundle?) {
        setupDate(savedInstanceState)
        setupCategory(savedInstanceState)
        setupCurrency(savedInstanceState)

        // When loaded expense data later turns out to be read-only, handleExpenseDataForEdit
        // switches the views then.
        if (expenseIsNotReadOnly()) {
            setupViewsForEditable()
        } else {
            setupViewsForReadOnly()
        }

        // In edit mode the fields wait for the loaded expense, while creation mode only needs the
        // attachment state.
        if (!isInCreationMode) {
            expenseAddEditVM.liveExpenseBeforeChanges.observe(
                viewLifecycleOwner,
                Observer { handleExpenseDataForEdit(savedInstanceState, it) })
        } else {
            setupExpenseDataForCreation()
        }
    }

    private fun setupExpenseDataForCreation() {
        // The view model may already hold a file chosen before a configuration change, so the
        // preview is restored from it.
        setupPhoto(expenseAddEditVM.chosenFileUri, expenseAddEditVM.chosenFileExtension)
    }

    private fun handleExpenseDataForEdit(
        savedInstanceState: Bundle?,
        expense: ExpenseAddEditUiModel?
    ) {
        // Fields are filled only on a fresh start; after recreation the EditTexts keep their
        // restored text instead of being overwritten with the loaded values.
        if (savedInstanceState == null) {
            requireView().findViewById<EditText>(R.id.expense_add_edit_title_et)?.setText(expense?.title)
        }
        if (savedInstanceState == null) {
            // When editable listeners are already attached, each setText here also fires them and
            // copies the loaded value into the view model.
            requireView().findViewById<EditText>(R.id.expense_add_edit_amount_et)?.setText(expense?.amount)
        }
        if (savedInstanceState == null) {
            requireView().findViewById<EditText>(R.id.expense_add_edit_description_et)
                ?.setText(expense?.description)
        }
        // Runs on every emission, so the preview follows the view model's current attachment, not
        // the expense's original file.
        setupPhoto(expenseAddEditVM.chosenFileUri, expenseAddEditVM.chosenFileExtension)
        // Catches expenses that only become known as read-only after loading, which setupViews
        // could not see.
        if (expense?.readOnly == true) {
            setupViewsForReadOnly()
        }
    }

    /**
     * Report views come first; the text watchers are added last.
     */
    private fun setupViewsForEditable() {
        setupReportsForEditable()
        setupChooseFileFromSystemButton()
        setupTakePhotoButton()
        setupFileInfoButton()
        setupClearButton()
        setupEditTextOnChangeListeners()
    }

    /**
     * Each watcher copies the full text on every change, so the view model always holds what is on
     * screen and keeps it if the view is recreated.
     */
    private fun setupEditTextOnChangeListeners() {
        requireView().findViewById<EditText>(R.id.expense_add_edit_title_et)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    expenseAddEditVM.currentTitle = s.toString()
                }
            })

        requireView().findViewById<EditText>(R.id.expense_add_edit_amount_et)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    expenseAddEditVM.currentAmount = s.toString()
                }
            })

        requireView().findViewById<EditText>(R.id.expense_add_edit_description_et)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    expenseAddEditVM.currentDescription = s.toString()
                }
            })
    }

    private fun setupChooseFileFromSystemButton() {
        requireView().findViewById<Button>(R.id.expense_add_edit_file_b)?.setOnClickListener {
            // A host activity that is not a FilePickerRequestListener makes the button log an
            // error and do nothing.
            val listener = activity as? FilePickerRequestListener
            if (listener == null) {
                LogUtils.logError(logTag, "Can't start file picker flow. Activity is not a listener.")
            } else {
                listener.filePickerRequested()
            }
        }
    }

    private fun setupTakePhotoButton() {

        // Same contract as the file button, but the host must be a CameraRequestListener.
        requireView().findViewById<Button>(R.id.expense_add_edit_take_photo_b)?.setOnClickListener {
            val listener = activity as? CameraRequestListener
            if (listener == null) {
                LogUtils.logError(logTag, "Can't start camera flow. Activity is not a listener.")
            } else {
                listener.cameraRequested()
            }
        }
    }

    private fun setupFileInfoButton() {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_file_info_iv)
            ?.setOnClickListener {
                // Only image attachments can be re-cropped; for other files a tap just logs.
                val ext = expenseAddEditVM.chosenFileExtension
                if (isCropable(ext)) {
                    val uri = expenseAddEditVM.chosenFileUri
                    if (uri != null) {
                        // The stored URI string is parsed back into a Uri before the crop request.
                        getCropListener().cropRequested(Uri.parse(uri))
                    } else {
                        LogUtils.logError(logTag, "Can't start flow, uri is null.")
                    }
                } else {
                    LogUtils.logInfo(logTag, "Not image ext, no actions needed.")
                }
            }
    }

    /**
     * Same image test as imageIsFromFileSystem.
     */
    private fun isCropable(ext: String?) = FormatHelper.isImageExt(ext)

    private fun setupClearButton() {
        requireView().findViewById<ImageView>(R.id.expense_add_edit_clear_iv)
            ?.setOnClickListener {
                // Clearance is reported to the view model before the URI and extension are reset;
                // the preview then falls to the no-file state.
                expenseAddEditVM.attachmentClearanceRequested()
                expenseAddEditVM.chosenFileUriChanged(null, null)
                setupPhoto(null, null)
            }
    }

    /**
     * Null readOnly counts as editable, so the screen is editable until data says otherwise.
     */
    private fun expenseIsNotReadOnly() = expenseAddEditVM.readOnly.value != true

    /**
     * A banner is shown, the report spinner is replaced by a plain field, and every input is
     * disabled.
     */
    private fun setupViewsForReadOnly() {
        requireView().findViewById<CardView>(R.id.expense_add_edit_read_only_cv)?.visibility =
            View.VISIBLE

        // Also starts observing the report name and the report fetch, so it must run only once per
        // view.
        setupReportsForReadOnly()
        // Views missing from the layout come back as null and are skipped by disableViews.
        disableViews(
            requireView().findViewById(R.id.expense_add_edit_file_b),
            requireView().findViewById(R.id.expense_add_edit_take_photo_b),
            requireView().findViewById(R.id.expense_add_edit_file_info_iv),
            requireView().findViewById(R.id.expense_add_edit_clear_iv),
            requireView().findViewById(R.id.expense_add_edit_title_et),
            requireView().findViewById(R.id.expense_add_edit_amount_et),
            requireView().findViewById(R.id.expense_add_edit_non_pending_report_et),
            requireView().findViewById(R.id.expense_add_edit_description_et),
            requireView().findViewById(R.id.expense_add_edit_date_et),
            requireView().findViewById(R.id.expense_add_edit_category_s),
            requireView().findViewById(R.id.expense_add_edit_amount_s)
        )
        // Has no effect before the menu exists; onCreateOptionsMenu repeats this check.
        hideMenuItemsByIds(R.id.action_edit_done, R.id.action_edit_delete)
    }

    /**
     * Both flags are cleared, so the views ignore focus-driven edits and taps, including the date
     * field's click listener.
     */
    private fun disableViews(vararg views: View?) {
        views.forEach {
            it?.isEnabled = false
            it?.isClickable = false
        }
    }

    private fun hideMenuItemsByIds(vararg menuItemIds: Int) {
        // Ids missing from the current menu are skipped, so the creation menu is unaffected by
        // edit-only ids.
        menuItemIds.forEach { optionsMenu?.findItem(it)?.isVisible = false }
    }

    private fun setupDate(savedInstanceState: Bundle?) {
        // These values are the picker's starting point; MONTH is zero-based, as DatePickerDialog
        // expects.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Runs before the edit-mode observer, so the default appears first and the loaded date
        // then replaces it.
        setupDefaultDateState(day, month, year)
        // Only edit mode has a stored date to show.
        if (!isInCreationMode) {
            expenseAddEditVM.liveExpenseBeforeChanges.observe(
                viewLifecycleOwner,
                Observer { setDateFromExpenseData(savedInstanceState, it) })
        }
    }

    private fun setupDefaultDateState(day: Int, month: Int, year: Int) {
        requireView().findViewById<EditText>(R.id.expense_add_edit_date_et)?.let {
            // A date already picked and kept in the view model stops the default from being
            // written.
            if (expenseAddEditVM.currentDate == null) {
                it.setText(getCurrentDate())
            }
            // TYPE_NULL keeps the soft keyboard away, so the date can change only through the
            // picker.
            it.inputType = InputType.TYPE_NULL
            it.setOnClickListener {
                // Picker months are zero-based, the stored date uses 1-based months
                DatePickerDialog(requireContext(), { _, selectedYear, selectedMonth, selectedDay ->
                    setNewDate(selectedDay, selectedMonth + 1, selectedYear)
                }, year, month, day).show()
            }
        }
    }

    /**
     * As with the other fields, a restored instance keeps its own text, and the UTC value is shown
     * in slash form.
     */
    private fun setDateFromExpenseData(savedInstanceState: Bundle?, expense: ExpenseAddEditUiModel?) {
        if (savedInstanceState == null) {
            requireView().findViewById<EditText>(R.id.expense_add_edit_date_et)?.setText(
                FormatHelper.convertFromUTCtoSlashes(expense?.date)
            )
        }
    }

    /**
     * The month passed in is already one-based. Example: the picker's selectedMonth 0 arrives here
     * as 1.
     */
    internal fun setNewDate(day: Int, month: Int, year: Int) {
        // The format resource takes month, day, year in that order.
        val date = getString(R.string.expense_ae_date_result, month, day, year)
        // Storing the date in the view model makes setupDefaultDateState skip the default on
        // recreation.
        expenseAddEditVM.currentDate = date
        requireView().findViewById<EditText>(R.id.expense_add_edit_date_et).setText(date)
    }

    private fun getCurrentDate(): String {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        // MONTH is zero-based, so it is raised by one to match setNewDate's one-based months.
        return getString(R.string.expense_ae_date_result, month + 1, day, year)
    }

    /**
     * The editable report views are hidden and the read-only name field is shown in their place.
     */
    private fun setupReportsForReadOnly() {
        requireView().findViewById<TextView>(R.id.expense_add_edit_report_tv)?.visibility = View.GONE
        requireView().findViewById<CardView>(R.id.expense_add_edit_report_cv)?.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.expense_add_edit_non_pending_report_tv)?.visibility =
            View.VISIBLE
        requireView().findViewById<CardView>(R.id.expense_add_edit_non_pending_report_cv)?.visibility =
            View.VISIBLE
        // The name is written each time the view model publishes one.
        expenseAddEditVM.liveNonPendingReportName.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.expense_add_edit_non_pending_report_et)
                ?.setText(it)
        })

        // The flag prevents a second report fetch when the view is rebuilt; the fetch is keyed on
        // the loaded expense's reportId, which may be null.
        if (!expenseAddEditVM.reportByIdFetchStarted) {
            expenseAddEditVM.liveExpenseBeforeChanges.observe(viewLifecycleOwner, Observer {
                val reportId = it?.reportId
                expenseAddEditVM.getReportForId(reportId)
            })
        }
    }

    /**
     * Order matters: the name watcher exists before the template is written, and the click
     * listener is set before the adapter, so early selections are recorded.
     */
    private fun setupReportsForEditable() {
        setupReportNameView()
        // Every user emission is passed on, but the template is written only while no report name
        // has been stored.
        userVM.liveUser.observe(viewLifecycleOwner, Observer { setTemplateForNewReportName(it) })
        setupReportSpinnerOnClick()
        setupReportSpinnerAdapter()
        expenseAddEditVM.liveEditableReports.observe(
            viewLifecycleOwner,
            Observer { liveEditableReportsChanged(it) })
        // Restores the report choice from the expense only when the user has not already picked
        // one.
        if (!isInCreationMode) {
            expenseAddEditVM.liveExpenseBeforeChanges.observe(viewLifecycleOwner, Observer {
                val currentIndex = expenseAddEditVM.currentReportIndex
                LogUtils.logInfo(logTag, "Live expense observed. Current report index: $currentIndex")
                if (currentIndex == null) {
                    setupReportSpinnerByExpenseData(it)
                }
            })
        }
    }

    /**
     * The spinner shows "none" at position 0 and "new report" at 1, so report i among the named
     * reports is at i + 2. Example: reports with ids 7 and 9 and an expense with report 9 give
     * index 1 and position 3.
     */
    private fun setupReportSpinnerByExpenseData(
        expense: ExpenseAddEditUiModel?,
        avoidRecursion: Boolean = false
    ) {
        LogUtils.logInfo(logTag, "setupReportSpinnerByExpenseData() called")
        val reportId = expense?.reportId
        if (reportId == null) {
            LogUtils.logWarning(logTag, "Can't set report, id is null.")
        } else {
            // Nameless reports are filtered out because constructReportsAdapter leaves them out;
            // the index must match what the spinner shows.
            val index = expenseAddEditVM.liveEditableReports.value?.filter { it.name != null }
                ?.indexOfFirst { it.id == reportId } ?: -1
            if (index != -1) {
                requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)
                    ?.setSelection(index + 2)
            } else {
                LogUtils.logWarning(logTag, "Can't set report, index is -1 || null")
                // When the reports are not there yet, one extra observer retries on every list
                // emission; passing true stops the retry from adding more observers.
                if (!avoidRecursion) {
                    expenseAddEditVM.liveEditableReports.observe(viewLifecycleOwner, Observer {
                        setupReportSpinnerByExpenseData(expense, true)
                    })
                }
            }
        }
    }

    /**
     * A new adapter resets the spinner's selection, so the index is chosen again straight after.
     */
    private fun liveEditableReportsChanged(reports: List<ReportItemUiModel>) {
        LogUtils.logInfo(logTag, "liveEditableReportsChanged() called")
        val reportsAdapter = constructReportsAdapter(reports)
        requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)
            ?.setAdapter(reportsAdapter)
        // Runs on every list emission, so the selection is recomputed from data each time.
        setupReportIndex(reports)
    }

    private fun setupReportIndex(reports: List<ReportItemUiModel>) {
        LogUtils.logInfo(logTag, "setupReportIndex() called")
        // A null or -2 reportId, which getSelectedReportId uses for "none", is replaced by a
        // fallback, so an expense with no report may still get a pending report preselected.
        val expenseReportId: Long =
            expenseAddEditVM.liveExpenseBeforeChanges.value?.reportId.let {
                if (it != null) {
                    if (it == -2L) {
                        getReportIdForAnUnboundExpense(reports)
                    } else {
                        it
                    }
                } else {
                    getReportIdForAnUnboundExpense(reports)
                }
            }
        // -2 still means "none" here, so position 0 is chosen.
        if (expenseReportId == -2L) {
            requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)?.setSelection(0)
        } else {
            setReportSpinnerIndexForReportId(reports, expenseReportId)
        }
    }

    /**
     * Example: a fallback of -1 matches no named report, so the index is -1; in creation mode with
     * a first expense or no reports, that selects position 1, "new report".
     */
    private fun setReportSpinnerIndexForReportId(
        reports: List<ReportItemUiModel>,
        expenseReportId: Long?
    ) {
        LogUtils.logInfo(logTag, "setReportSpinnerIndexForReportId() called")
        // Same name filter as the adapter, so index + 2 lines up with the spinner entries.
        val index = reports.filter { it.name != null }.indexOfFirst { it.id == expenseReportId }
        val spinner = requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)
        if (index == -1) {
            LogUtils.logWarning(logTag, "Can't set report, id is null.")
            // The same condition as in getReportIdForAnUnboundExpense, so a -1 fallback ends on
            // "new report" and other misses end on "none".
            if ((expenseAddEditVM.isFirstExpense() || reports.isEmpty()) && isInCreationMode) {
                spinner?.setSelection(1)
            } else {
                spinner?.setSelection(0)
            }
        } else {
            spinner?.setSelection(index + 2)
        }
    }

    /**
     * The last pending report comes first. Without one, a first expense or empty report list in
     * creation mode gets -1, the new-report id, and everything else gets -2, none.
     */
    private fun getReportIdForAnUnboundExpense(editableReports: List<ReportItemUiModel>): Long {
        LogUtils.logInfo(logTag, "getReportIdForAnUnboundExpense() called")
        val idToReturn =
            expenseAddEditVM.getLastPendingReportId() ?: if ((expenseAddEditVM.isFirstExpense() || editableReports.isEmpty()) && isInCreationMode) {
                -1L
            } else {
                -2L
            }
        LogUtils.logInfo(logTag, "getReportIdForAnUnboundExpense() idToReturn: $idToReturn")
        return idToReturn
    }

    /**
     * Selections are matched by the displayed text, not by id.
     */
    private fun setupReportSpinnerOnClick() {
        requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)?.onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?, view: View?, position: Int, p3: Long
                ) {
                    // Events that come without an item view are logged and ignored, so
                    // currentReportIndex is left as it was.
                    if (view == null) {
                        LogUtils.logInfo(logTag, "Selected $position. Report spinner view is null, skipping.")
                    } else {
                        LogUtils.logInfo(logTag, "Selected $position. Report spinner view is not null, acting.")
                        // The raw spinner position is stored, so it is only valid for the same
                        // list of entries.
                        expenseAddEditVM.currentReportIndex = position
                        val selectedItem =
                            requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)?.selectedItem as String?
                        if (shouldShowAdditionalFields(selectedItem)) {
                            // Only the "new report" entry shows the report-name input; any other
                            // choice hides it.
                            LogUtils.logInfo(logTag, "Selected item is New Report.")
                            requireView().findViewById<TextView>(R.id.expense_add_edit_report_name_tv)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<CardView>(R.id.expense_add_edit_report_name_cv)?.visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.expense_add_edit_report_name_tv)?.visibility =
                                View.GONE
                            requireView().findViewById<CardView>(R.id.expense_add_edit_report_name_cv)?.visibility =
                                View.GONE
                        }
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}

            }
    }

    /**
     * Installs a two-entry adapter before the reports load, so a stored index can be applied right
     * away.
     */
    private fun setupReportSpinnerAdapter() {
        LogUtils.logInfo(logTag, "setupReportSpinnerAdapter() called")
        val reportsAdapter = constructReportsAdapter()
        requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)
            ?.setAdapter(reportsAdapter)
        val currentIndex = expenseAddEditVM.currentReportIndex
        LogUtils.logInfo(logTag, "setupReportSpinnerAdapter() current index: $currentIndex")
        // A stored index from before recreation wins. Without one, a first expense in creation
        // mode starts on "new report".
        if (currentIndex != null) {
            requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)
                ?.setSelection(currentIndex)
        } else if (expenseAddEditVM.isFirstExpense() && isInCreationMode) {
            // Position 1 is the "new report" entry added by constructReportsAdapter.
            requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)?.setSelection(1)
        }
    }

    /**
     * Compared with the localized label, so the spinner text must match this resource exactly.
     */
    private fun shouldShowAdditionalFields(selectedItem: String?) =
        selectedItem == getString(R.string.expense_ae_new_report)

    /**
     * The watcher is added before the stored name is written back, so that setText just copies the
     * same value into the view model.
     */
    private fun setupReportNameView() {
        requireView().findViewById<EditText>(R.id.expense_add_edit_report_name_et)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    expenseAddEditVM.currentReportName = s.toString()
                }
            })
        // A stored name from before recreation wins over the default template.
        expenseAddEditVM.currentReportName?.let {
            requireView().findViewById<EditText>(R.id.expense_add_edit_report_name_et)?.setText(it)
        }
    }

    private fun setTemplateForNewReportName(user: UserUiModel?) {
        // The template is set through the watched field, so currentReportName becomes non-null and
        // later user emissions do not rewrite what the user typed.
        if (expenseAddEditVM.currentReportName == null && user != null) {
            val name = user.name
            val lastName = user.lastName
            // The current time is formatted as the date part of the default name.
            val currentDateStr =
                FormatHelper.convertFromUTCtoComma(System.currentTimeMillis())
            requireView().findViewById<EditText>(R.id.expense_add_edit_report_name_et)?.setText(
                getString(
                    R.string.expense_ae_default_report_pattern,
                    name,
                    lastName,
                    currentDateStr
                )
            )
        }
    }

    /**
     * The selection listener goes in before the list observer so positions chosen while the
     * adapter is installed are recorded.
     */
    private fun setupCategory(savedInstanceState: Bundle?) {
        setupCategorySpinnerOnClick()
        categoryVM.liveCategoryList.observe(viewLifecycleOwner, CategoryListObserver(this, savedInstanceState))
    }

    /**
     * Internal, so it can be called from outside this class within the module. Restores a stored
     * position; with none, the spinner keeps whatever it had.
     */
    internal fun setupCategoryIndex() {
        val currentIndex = expenseAddEditVM.currentCategoryIndex
        LogUtils.logInfo(logTag, "CategoryTemp. Current index: $currentIndex")
        if (currentIndex != null) {
            requireView().findViewById<Spinner>(R.id.expense_add_edit_category_s)
                ?.setSelection(currentIndex)
        }
    }

    /**
     * Position 0 is the "select category" prompt, so a category's position is its index among
     * named categories plus one.
     */
    internal fun setupCategoryAdapter(sortedList: List<CategoryItemUiModel>) {

        val categoryAdapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_spinner_item,
            buildList {
                // The prompt sits at position 0 and is not a category, so getSelectedCategoryId
                // finds no id for it unless a category has the same name.
                add(getString(R.string.expense_ae_select_category))
                addAll(sortedList.mapNotNull { it.name })
            }.toList()
        )
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.expense_add_edit_category_s)
            ?.setAdapter(categoryAdapter)
    }

    /**
     * The expense's category id is mapped to a spinner position using the same name filter as the
     * adapter.
     */
    internal fun setupCategoryIndexByExpenseData(
        sortedList: List<CategoryItemUiModel>,
        expense: ExpenseAddEditUiModel?
    ) {
        val categoryId = expense?.categoryId
        if (categoryId != null) {
            // Example: for categories Food and Travel, an expense in Travel gives index 1 and
            // spinner position 2. Nameless categories are skipped, as the adapter leaves them out.
            val foundIndex = sortedList.filter { it.name != null }.indexOfFirst { it.id == categoryId }
            LogUtils.logInfo(logTag, "CategoryTemp. Index $foundIndex by data.")
            // Ids not present in the list leave the spinner's current selection in place.
            if (foundIndex == -1) {
                LogUtils.logWarning(logTag, "Can't set category, index is -1")
            } else {
                // Need to add extra spot for default select option
                requireView().findViewById<Spinner>(R.id.expense_add_edit_category_s)
                    ?.setSelection(foundIndex + 1)
            }
        } else {
            LogUtils.logWarning(logTag, "CategoryTemp. Can't set category, id is null.")
        }
    }

    /**
     * Every selection, including the prompt at 0 and positions set in code, is stored as the
     * current index.
     */
    private fun setupCategorySpinnerOnClick() {
        requireView().findViewById<Spinner>(R.id.expense_add_edit_category_s)?.onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    LogUtils.logInfo(logTag, "CategoryTemp. Category.. $position selected.")
                    expenseAddEditVM.currentCategoryIndex = position
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}

            }
    }

    /**
     * Same order as setupCategory: listener first, then the list observer.
     */
    private fun setupCurrency(savedInstanceState: Bundle?) {
        setupCurrencySpinnerOnClick()
        currencyVM.liveCurrencyList.observe(viewLifecycleOwner, CurrencyListObserver(this, savedInstanceState))
    }

    /**
     * The currency adapter has no prompt entry, so the list index is used directly as the
     * position. Example: codes EUR, USD and an expense in USD give position 1.
     */
    internal fun setupCurrencyIndexByExpenseData(
        sortedList: List<CurrencyItemUiModel>,
        expense: ExpenseAddEditUiModel?
    ) {
        val currencyCode = expense?.currency
        if (currencyCode != null) {
            // Searched in the unfiltered list, while the adapter drops null codes.
            val foundIndex = sortedList.indexOfFirst { it.code == currencyCode }
            if (foundIndex == -1) {
                LogUtils.logWarning(logTag, "Can't set currency, index is -1")
            } else {
                requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
                    ?.setSelection(foundIndex)
            }
        } else {
            LogUtils.logWarning(logTag, "Can't set currency, it's null.")
        }
    }

    /**
     * Same lookup as setupCurrencyIndexByExpenseData, keyed on the user's base currency instead of
     * the expense.
     */
    internal fun setupCurrencyIndexForBaseCurrency(
        sortedList: List<CurrencyItemUiModel>,
        baseCurrency: String?
    ) {
        if (baseCurrency != null) {
            LogUtils.logInfo(logTag, "Setting up for base currency $baseCurrency")
            val foundIndex = sortedList.indexOfFirst { it.code == baseCurrency }
            if (foundIndex == -1) {
                LogUtils.logWarning(logTag, "Can't set currency, index is -1")
            } else {
                requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
                    ?.setSelection(foundIndex)
            }
        } else {
            LogUtils.logWarning(logTag, "Can't set currency, base currency is null.")
        }

    }

    /**
     * A stored index wins. Otherwise USD is selected when present, and with no USD entry the
     * spinner stays at its default.
     */
    internal fun setupCurrencyIndex(sortedList: List<CurrencyItemUiModel>) {
        val currentIndex = expenseAddEditVM.currentCurrencyIndex
        if (currentIndex == null) {
            // Matched by code in the sorted list.
            val foundIndex = sortedList.indexOfFirst { it.code == "USD" }
            if (foundIndex != -1) {
                requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
                    ?.setSelection(foundIndex)
            }
        } else {
            requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
                ?.setSelection(currentIndex)
        }
    }

    /**
     * Only codes are shown; items with a null code are dropped.
     */
    internal fun setupCurrencyAdapter(sortedList: List<CurrencyItemUiModel>) {
        val currencyAdapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_spinner_item,
            sortedList.mapNotNull { it.code })
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
            ?.setAdapter(currencyAdapter)
    }

    /**
     * Stores every position, including ones set in code, as the current currency index.
     */
    private fun setupCurrencySpinnerOnClick() {
        requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)?.onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    expenseAddEditVM.currentCurrencyIndex = position
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}

            }
    }

    // Closing
    private fun closeFragment(withCallback: Boolean = true) {
        // The keyboard is hidden first so it does not stay open over the previous screen.
        hideKeyboard()
        // Every call shown passes false, which stops later back presses from reaching the discard
        // prompt while the screen is leaving.
        onBackPressedCallback.isEnabled = withCallback
        // Pops this destination off the navigation back stack.
        findNavController().navigateUp()
    }

    // Dialogs

    private fun showConfirmationDialog(msg: String, action: () -> Unit) {
        // The action runs only on the positive button; the negative button has no listener and
        // just dismisses.
        val confirmationDialog: AlertDialog.Builder =
            AlertDialog.Builder(requireContext())
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes) { _, _ -> action() }
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
        confirmationDialog.show()
    }

    /**
     * The deletion request is sent only when the user confirms.
     */
    private fun showDeletionConfirmationDialog(action: () -> Unit) {
        val confirmationDialog: AlertDialog.Builder =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.expense_ae_delete_confirmation_title)
                .setMessage(R.string.expense_ae_delete_confirmation_msg)
                .setPositiveButton(
                    R.string.expense_ae_delete_confirmation_positive
                ) { _, _ -> action() }
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
        confirmationDialog.show()
    }

    // Listener
    private fun getCropListener(): CropRequestListener {

        // The crop flow needs the host activity to implement CropRequestListener.
        val listener = activity as? CropRequestListener
        if (listener == null) {
            LogUtils.logError(logTag, "Can't start crop flow. Activity is not a listener.")
            // Throws instead of returning null, so every caller either gets a listener or stops
            // with an exception.
            throw Exception("Crop listener not implemented")
        }
        return listener
    }

    // Utils & Builders
    private fun changesDetected(expense: ExpenseAddEditUiModel): Boolean {
        // Returns true when the views differ from the starting state, which is the loaded expense
        // or, when there is none, a freshly built default.
        val beforeChangesExpenseData = expenseAddEditVM.liveExpenseBeforeChanges.value
        // Built now, so its date is today from calendar and its currency comes from the current
        // user value.
        val defaultExpense = constructDefaultExpense()
        // Loaded data equal to the default is treated like no data, so creation mode compares with
        // the default expense.
        val match =
            if (beforeChangesExpenseData != null && beforeChangesExpenseData != defaultExpense) {
                // The stored date is in UTC form while the view shows slash form, so it is
                // converted before the field-by-field comparison.
                val converted = beforeChangesExpenseData.copy(
                    date = FormatHelper.convertFromUTCtoSlashes(beforeChangesExpenseData.date)
                )
                LogUtils.logInfo(logTag, "Current: $expense; Before change: $converted")
                expense == converted
            } else {
                LogUtils.logInfo(logTag, "Before change is null. Current: $expense; Default: $defaultExpense")
                expense == defaultExpense
            }
        return !match
    }

    /**
     * Entry order is a contract: "none" at 0, "new report" at 1, then named reports from 2, which
     * getSelectedReportId and the index offsets depend on.
     */
    private fun constructReportsAdapter(additionalItems: List<ReportItemUiModel>? = null): ArrayAdapter<String> {
        val reportsAdapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_spinner_item,
            buildList {
                // Both fixed labels are also compared as text in getSelectedReportId and
                // shouldShowAdditionalFields.
                add(getString(R.string.expense_ae_none_report))
                add(getString(R.string.expense_ae_new_report))
                if (additionalItems != null) {
                    addAll(additionalItems.mapNotNull { it.name })
                }
            })
        reportsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return reportsAdapter
    }

    /**
     * Reads the values now on screen; the attachment comes from the view model, since no view
     * holds it.
     */
    private fun constructAddEditUiModel(): ExpenseAddEditUiModel {
        val selectedCategoryId = getSelectedCategoryId()
        val selectedReportId = getSelectedReportId()
        val titleView = requireView().findViewById<EditText>(R.id.expense_add_edit_title_et)
        val reportNameET = requireView().findViewById<EditText>(R.id.expense_add_edit_report_name_et)
        val amountView = requireView().findViewById<EditText>(R.id.expense_add_edit_amount_et)
        val currencySpinner = requireView().findViewById<Spinner>(R.id.expense_add_edit_amount_s)
        val dateView = requireView().findViewById<EditText>(R.id.expense_add_edit_date_et)
        val descriptionView =
            requireView().findViewById<EditText>(R.id.expense_add_edit_description_et)
        // Text fields become strings through templates, and the currency is the selected spinner
        // text; readOnly is always false for user edits.
        return ExpenseAddEditUiModel(
            title = "${titleView?.text}",
            categoryId = selectedCategoryId,
            reportId = selectedReportId,
            reportName = "${reportNameET?.text}",
            amount = "${amountView?.text}",
            currency = currencySpinner?.selectedItem as String?,
            date = "${dateView?.text}",
            fileUriString = expenseAddEditVM.chosenFileUri,
            fileExtension = expenseAddEditVM.chosenFileExtension,
            description = "${descriptionView?.text}",
            readOnly = false
        )
    }

    /**
     * Maps the selected label back to an id by name, so with duplicate names the first match wins;
     * the prompt and an unloaded list give null.
     */
    private fun getSelectedCategoryId(): Long? {
        val selectedCategoryItem =
            requireView().findViewById<Spinner>(R.id.expense_add_edit_category_s)?.selectedItem
                    as String?
        return categoryVM.liveCategoryList.value?.firstOrNull { it.name == selectedCategoryItem }?.id
    }

    /**
     * "new report" gives -1, "none" gives -2, and other labels are looked up by name among the
     * editable reports, giving null when none matches.
     */
    private fun getSelectedReportId(): Long? {
        val selectedReportItem =
            requireView().findViewById<Spinner>(R.id.expense_add_edit_report_s)?.selectedItem as String?
        return if (selectedReportItem == getString(R.string.expense_ae_new_report)) {
            -1L
        } else if (selectedReportItem == getString(R.string.expense_ae_none_report)) {
            -2L
        } else {
            expenseAddEditVM.liveEditableReports.value?.firstOrNull { it.name == selectedReportItem }?.id
        }
    }

    /**
     * Nothing is injected when getExpensesComponent returns null.
     */
    private fun injectViewModel() {
        getExpensesComponent()?.inject(expenseAddEditVM)
    }

    /**
     * -1 is the argument value that means creating a new expense; any other id is edited.
     */
    private fun determineIfInCreationMode() {
        isInCreationMode = args.expenseId == -1L
    }

    /**
     * Loading the expense and loading the reports are guarded separately, so each starts at most
     * once per view model.
     */
    private fun attemptToLoadData(expenseId: Long) {
        attemptToLoadExpenseData(expenseId)
        attemptToLoadEditableReports()
    }

    private fun attemptToLoadExpenseData(expenseId: Long) {
        // The flag stops reloading when onAttach runs again while the fragment-scoped view model
        // survives.
        if (!expenseAddEditVM.dataFetchStarted) {
            if (isInCreationMode) {
                // In creation mode the default model is handed over as the expense data, with no
                // fetch by id.
                expenseAddEditVM.loadExpenseData(constructDefaultExpense())
            } else {
                expenseAddEditVM.loadExpenseDataForId(expenseId)
            }
        }
    }

    private fun attemptToLoadEditableReports() {
        // Independent of the expense load, so reports are requested in both modes.
        if (!expenseAddEditVM.editableReportsFetchStarted) {
            expenseAddEditVM.loadEditableReports()
        }
    }

    /**
     * The outcome is seen through the observers: success closes the screen and a validation
     * failure shows the errors.
     */
    private fun handleAddDoneAction(): Boolean {
        hideKeyboard()
        expenseAddEditVM.expenseAdditionRequested(requireContext(), constructAddEditUiModel())
        return true
    }

    private fun handleEditDoneAction(): Boolean {
        hideKeyboard()
        // The id from the navigation arguments picks the expense to update with the current view
        // values.
        expenseAddEditVM.expenseEditRequested(
            context = requireContext(),
            expenseId = args.expenseId,
            model = constructAddEditUiModel()
        )
        return true
    }

    private fun handleEditDeleteAction(): Boolean {
        hideKeyboard()
        // Only the confirmed dialog sends the request; closing follows through
        // expenseCrudOperationSuccess or operationFailure.
        showDeletionConfirmationDialog {
            expenseAddEditVM.expenseDeletionRequested(args.expenseId)
        }
        return true
    }

    /**
     * The starting state for creation mode and for changesDetected when no data has loaded: empty
     * fields, report -2 ("none"), empty file values that noFileChosen treats as no file, and
     * today's date.
     */
    private fun constructDefaultExpense(): ExpenseAddEditUiModel {
        // Falls back to USD while the user is not loaded, matching the fallback in
        // setupCurrencyIndex.
        val baseCurrency = userVM.liveUser.value?.baseCurrency ?: "USD"
        val currentDate = getCurrentDate()
        return ExpenseAddEditUiModel(
            title = "",
            categoryId = null,
            reportId = -2,
            reportName = "",
            amount = "",
            currency = baseCurrency,
            date = currentDate,
            fileUriString = "",
            fileExtension = "",
            description = "",
            readOnly = false
        )
    }

}
