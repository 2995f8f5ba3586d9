/*
 * Checks the input models of the expense, sign-up, login, password-reset and welcome screens, and
 * comments, against fixed rules. Each public entry point joins the lists from private per-field
 * checks with `+`. Codes therefore come out in field order, then in rule order within a field, and
 * one field can give several codes at once. Each per-field check builds its list with
 * listOfNotNull over takeIf, which keeps a code only where its condition holds. The object keeps
 * no state beyond three forbidden-character sets, and only the expense check reaches outside, to
 * read the attached file.
 */
package com.velvetro.metaexpensify.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Patterns
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.model.ui.LoginUiModel
import com.velvetro.metaexpensify.data.model.ui.ResetPasswordUiModel
import com.velvetro.metaexpensify.data.model.ui.SignUpUiModel
import com.velvetro.metaexpensify.data.model.ui.WelcomeUiModel
import java.io.InputStream

// Each check returns the error codes of the rules the input breaks; an empty list means valid.
object Validator {

    /**
     * Characters that make a first or last name invalid; unlike the email set it includes '+' and
     * does not include the space.
     */
    private val forbiddenNameCharacters =
        charArrayOf('!', '#', '$', '%', '&', '\'',
            '*', '+', '-', '/', '=', '?', '^', '_', '{', '|', '`', '\t')
    private val forbiddenEmailCharacters =
        charArrayOf('!', '#', '$', '%', '&', '\'',
            '*', '-', '/', '=', '?', '^', '_', '{', '|', '`', '\t', ' ')
    /**
     * Only the sign-up password check uses this set; the login password check tests only for
     * blank.
     */
    private val forbiddenPasswordCharacters = charArrayOf('<', '>', ' ', '\t')

    fun validateExpenseAddEditModel(
        context: Context,
        model: ExpenseAddEditUiModel,
        newReport: Boolean
    ): List<Int> {
        // A null title or amount is checked as an empty string, so it gets the blank-title or
        // blank-amount code instead of being skipped.
        return validateExpenseTitle(model.title ?: "") +
                validateExpenseCategory(model.categoryId) +
                validateExpenseAmount(model.amount ?: "") +
                validateExpenseReportName(model.reportName, newReport) +
                validateExpenseFile(context, model.fileUriString) +
                validateExpenseDescription(model.description)
    }

    fun validateSignUpUiModel(signUpUiModel: SignUpUiModel): List<Int> {
        return validateSignUpUiFirstName(signUpUiModel.firstName) +
                validateSignUpUiLastName(signUpUiModel.lastName) +
                validateSignUpEmail(signUpUiModel.email) +
                validateSignUpPassword(signUpUiModel.password) +
                validateSignUpUiPasswordConfirmation(
                    signUpUiModel.password,
                    signUpUiModel.passwordConfirmation
                )
    }

    fun validateLoginUiModel(loginUiModel: LoginUiModel): List<Int> {
        return validateEmail(loginUiModel.email) + validatePassword(loginUiModel.password)
    }

    fun validateResetPasswordUiModel(resetPasswordUiModel: ResetPasswordUiModel): List<Int> {
        return validateEmail(resetPasswordUiModel.email)
    }

    fun validateWelcomeUiModel(welcomeUiModel: WelcomeUiModel): List<Int> {
        return validateConfirmationCode(welcomeUiModel.code)
    }

    fun validateComment(comment: String): List<Int> {
        // A comment longer than 200 characters that is all whitespace gets both codes, 831 and
        // 830.
        return listOfNotNull(
            831.takeIf { comment.isBlank() },
            830.takeIf { comment.length > 200 }
        )
    }

    private fun validateExpenseTitle(title: String): List<Int> {
        return listOfNotNull(
            819.takeIf { title.isBlank() },
            827.takeIf { title.length > 50 }
        )
    }

    private fun validateExpenseCategory(categoryId: Long?): List<Int> {
        return listOfNotNull(
            820.takeIf { categoryId == null }
        )
    }

    private fun validateExpenseAmount(amount: String): List<Int> {
        var errorFractionalPartTooBig: Int? = null
        val errorAmountEmpty = 821.takeIf { amount.isBlank() }
        val indexOfDot = amount.indexOf('.')
        if (indexOfDot != -1) {
            // The substring starts at the first dot and includes it, so more than three characters
            // means more than two digits after it: "12.345" gives ".345", length 4, so 822, while
            // "12.34" passes.
            val substring = amount.substring(indexOfDot)
            errorFractionalPartTooBig = 822
                .takeIf { substring.length > 3 }
        }
        // A blank or non-numeric amount parses to null, which passes both the zero and the
        // upper-bound checks; "0.00" parses to 0 and gets 825, and "100000" is above 99999.99 and
        // gets 826.
        val amountFloat = amount.toFloatOrNull()
        val errorAmountEqualsToZero = 825
            .takeIf { amountFloat == 0F }
        val errorAmountTooBig = 826
            .takeIf { amountFloat != null && amountFloat > 99999.99F }
        return listOfNotNull(
            errorAmountEmpty,
            errorFractionalPartTooBig,
            errorAmountEqualsToZero,
            errorAmountTooBig
        )
    }

    private fun validateExpenseFile(context: Context, fileUri: String?): List<Int> {
        // No attached file is valid.
        if (fileUri.isNullOrBlank()) {
            return emptyList()
        }
        var inputStream: InputStream? = null
        try {
            val cr: ContentResolver = context.contentResolver
            inputStream = cr.openInputStream(Uri.parse(fileUri))
        } catch (e: Exception) {
            LogUtils.logError("FILE", "Input Stream Exception ${e} ${e.localizedMessage}")
        }
        // A URI that cannot be opened is logged and treated as valid, not as an error.
        if (inputStream == null) {
            return emptyList()
        }
        var errorFileTooLarge: Int? = null
        // The whole file is read into memory to measure it; use closes the stream afterwards, even
        // if reading fails.
        val inputBytes = inputStream.use { it.readBytes() }
        // Bytes are divided by 1,048,576: an 11,000,000-byte file is about 10.49 MB and gets 823,
        // while exactly 10 MB passes.
        val inputFileSizeInMB = inputBytes.size / 1024F / 1024F
        if (inputFileSizeInMB > 10F) {
            LogUtils.logError("FILE", "File is too large.")
            errorFileTooLarge = 823
        }
        return listOfNotNull(errorFileTooLarge)
    }

    private fun validateExpenseReportName(reportName: String?, newReport: Boolean): List<Int> {
        // When the expense goes into an existing report, the name is not checked at all.
        if (!newReport) {
            LogUtils.logInfo("REPORT_NAME", "Not creating new report, so don't care")
            return emptyList()
        }
        // A null name gets neither code; only a name that is present but blank gets 828.
        return listOfNotNull(
            828.takeIf { reportName?.isBlank() ?: false },
            829.takeIf { (reportName?.length ?: 0) > 50 }
        )
    }

    private fun validateExpenseDescription(description: String?): List<Int> {
        // A null description is valid; the limit is 160 characters.
        return listOfNotNull(
            824.takeIf { (description?.length ?: 0) > 160 }
        )
    }

    private fun validateSignUpUiFirstName(firstName: String): List<Int> {
        return listOfNotNull(
            800.takeIf { firstName.isBlank() },
            806
                .takeIf { firstName.indexOfAny(forbiddenNameCharacters) >= 0 },
            808.takeIf { firstName.length > 50 }
        )
    }

    private fun validateSignUpUiLastName(lastName: String): List<Int> {
        return listOfNotNull(
            801.takeIf { lastName.isBlank() },
            807
                .takeIf { lastName.indexOfAny(forbiddenNameCharacters) >= 0 },
            809.takeIf { lastName.length > 50 }
        )
    }

    private fun validateSignUpEmail(email: String): List<Int> {
        // Unlike validateEmail, this also rejects forbidden characters and uses different codes;
        // an empty email gets both 802 and 814, since the pattern does not match it.
        return listOfNotNull(
            802.takeIf { email.isBlank() },
            814
                .takeIf { !Patterns.EMAIL_ADDRESS.matcher(email).matches() },
            813
                .takeIf { email.indexOfAny(forbiddenEmailCharacters) >= 0 }
        )
    }

    private fun validateEmail(email: String): List<Int> {
        return listOfNotNull(
            815.takeIf { email.isBlank() },
            816
                .takeIf { !Patterns.EMAIL_ADDRESS.matcher(email).matches() },
        )
    }

    private fun validateSignUpPassword(password: String): List<Int> {
        // An empty password gets both 803 and 810, because its length 0 is under 8; a password of
        // 8 to 50 characters with no '<', '>', space or tab passes.
        return listOfNotNull(
            803.takeIf { password.isBlank() },
            810.takeIf { password.length < 8 },
            812
                .takeIf { password.indexOfAny(forbiddenPasswordCharacters) >= 0 },
            811.takeIf { password.length > 50 }
        )
    }

    private fun validatePassword(password: String): List<Int> {
        return listOfNotNull(
            817.takeIf { password.isBlank() },
        )
    }

    private fun validateSignUpUiPasswordConfirmation(
        password: String,
        passwordConfirmation: String
    ): List<Int> {
        // A blank confirmation checked against a non-blank password gets both codes.
        return listOfNotNull(
            804.takeIf { passwordConfirmation.isBlank() },
            805
                .takeIf { password != passwordConfirmation }
        )
    }

    private fun validateConfirmationCode(code: String): List<Int> {
        return listOfNotNull(
            818.takeIf { code.isBlank() },
        )
    }

}
