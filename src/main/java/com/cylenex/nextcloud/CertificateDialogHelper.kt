/*
 * Shows a modal yes/no dialog that describes an untrusted server certificate. If the user accepts,
 * it adds the certificate to the known servers store through NetworkUtils and then runs the
 * caller's callback. The full certificate text sits in a read-only field that stays hidden until
 * the show button is pressed.
 */
package com.cylenex.nextcloud

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brivivel.android.lib.common.network.NetworkUtils
import java.security.cert.X509Certificate
import app.core.FileLogger

object CertificateDialogHelper {
    fun show(
        activity: Activity,
        cert: X509Certificate,
        certSavedListener: Runnable,
    ) {
        FileLogger.warn("Untrusted certificate: {}", cert)
        // We have untrusted certificate
        val inflater = LayoutInflater.from(activity)
        val certSummaryView =
            inflater.inflate(R.layout.auth_certificate_trust_dialog, null)
        val certEdit = certSummaryView.findViewById<EditText>(R.id.cert_edit)
        certEdit.setText(cert.toString())
        // Clearing the key listener stops the certificate text from being edited, while the field
        // can still show it.
        certEdit.keyListener = null

        val showCertButton = certSummaryView.findViewById<Button>(R.id.show_cert)
        showCertButton.setOnClickListener { v ->
            showCertButton.visibility = View.GONE
            certEdit.visibility = View.VISIBLE
        }

        // The dialog is not cancelable, so it closes only through a button. The negative button
        // has no listener, so it just dismisses the dialog and never runs the callback.
        val dialog = AlertDialog.Builder(activity)
            .setView(certSummaryView)
            .setCancelable(false)
            .setNegativeButton(R.string.label_no, null)
            .setPositiveButton(R.string.label_yes
            ) { _: DialogInterface, _: Int ->
                try {
                    NetworkUtils.addCertToKnownServersStore(cert, activity)
                    FileLogger.debug("Server cert added to known servers store, retry")
                } catch (ex: Exception) {
                    FileLogger.error("Cannot add cert to server store", ex)
                }
                // This runs even when storing the certificate threw, so the caller's follow-up
                // happens either way.
                certSavedListener.run()
            }.create()
        dialog.show()
    }
}
