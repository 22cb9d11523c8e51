/*
 * Accepts any suspending step that returns Result<Unit>, which matches the invoke of the test,
 * sample and custom print actions.
 */
package com.galrelio.printbluetooth

/**
 * Runs a print action and reports success or failure with a toast
 */
class PrintAndReportAction(
    private val activity: MainActivity,
    private val action: suspend () -> Result<Unit>
) {
    suspend operator fun invoke() {
        val result = action()
        // A Result is either success or failure, so exactly one of the two toasts is shown.
        if (result.isSuccess) {
            activity.showToast(activity.getString(R.string.msg_printing_success))
        }
        // On failure, the error's localized message fills the failure string, or the fixed text
        // "Terputus" is used when that message is null.
        result.exceptionOrNull()?.let { error ->
            activity.showToast(
                activity.getString(
                    R.string.msg_printing_failed,
                    error.localizedMessage ?: "Terputus"
                )
            )
        }
    }
}
