/*
 * The dialog is shown through showSupportEmailDialog, which packs the subject and database names
 * into the fragment's arguments before show(). Those arguments are read back only when Send is
 * tapped. onCreateDialog builds an AlertDialog around an inflated text field, and its positive
 * button passes the field's current text to sendEmail. sendEmail builds the body line by line and
 * hands a mailto intent to a chooser. Because the arguments bundle stays with the fragment, the
 * same subject and database list are there again after the fragment is recreated.
 */
package com.solvolio.commonlogos

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Asks the user to describe a problem, then composes an e-mail to support with the description, the app and device
 * versions and the sizes of the app databases named by the caller.
 */
class SupportEmailFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val descriptionView = layoutInflater.inflate(R.layout.support_email_dialog, null)
        val description = descriptionView.findViewById<EditText>(R.id.support_email_description)
        // The description is read from the field when Send is tapped, not when the dialog is
        // built. Cancel has a null listener, so it only dismisses.
        return AlertDialog.Builder(context)
            .setTitle(R.string.support_email_dialog_title)
            .setView(descriptionView)
            .setPositiveButton(R.string.support_email_send) { _, _ -> sendEmail(description.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun sendEmail(description: String) {
        val context = requireContext()
        val arguments = requireArguments()
        // A null subject, which the companion stores as given, falls back to the subject string
        // resource.
        val subject = arguments.getString(ARG_SUBJECT) ?: getString(R.string.support_email_subject)
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName

        // The body is the user's text, a blank line, then one line each for the app version, the
        // device, and each database, every line ending in a newline.
        val body = StringBuilder(description).append("\n\n")
            .append(getString(R.string.support_email_app_version, versionName)).append('\n')
            .append(getString(R.string.support_email_device, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE)).append('\n')
        // A missing list gives no database lines instead of failing.
        for (databaseName in arguments.getStringArrayList(ARG_DATABASE_NAMES).orEmpty()) {
            val file = context.getDatabasePath(databaseName)
            // A database file that does not exist is reported as 0 bytes. For example, a database
            // that was never created still gets a line, with size 0.
            body.append(getString(R.string.support_email_database_size, databaseName, if (file.exists()) file.length() else 0L)).append('\n')
        }

        // ACTION_SENDTO with a bare mailto: URI is answered by e-mail apps, and the recipients go
        // in as an array with one address.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.support_email_address)))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body.toString())
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.support_email_dialog_title)))
        } catch (e: ActivityNotFoundException) {
            // If no app can take the chooser intent, a toast replaces the crash that the uncaught
            // exception would cause.
            Toast.makeText(context, R.string.support_email_no_app, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * These keys tie showSupportEmailDialog, which writes the arguments, to sendEmail, which
         * reads them.
         */
        private const val ARG_SUBJECT = "SupportEmailSubject"
        private const val ARG_DATABASE_NAMES = "SupportEmailDatabaseNames"

        /**
         * @param subject the e-mail's subject; null for the usual support subject
         * @param databaseNames the app databases whose sizes the e-mail reports
         */
        @JvmStatic
        fun showSupportEmailDialog(fragmentManager: FragmentManager, subject: String?, databaseNames: List<String>) {
            val fragment = SupportEmailFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_SUBJECT, subject)
                // The list is copied into an ArrayList because that is the type the Bundle stores.
                putStringArrayList(ARG_DATABASE_NAMES, ArrayList(databaseNames))
            }
            fragment.show(fragmentManager, SupportEmailFragment::class.java.canonicalName)
        }
    }
}
