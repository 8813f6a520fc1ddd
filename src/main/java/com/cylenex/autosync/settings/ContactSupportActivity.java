/*
 * Collects a subject and message from a support form and hands them to an email app as a mailto
 * SENDTO intent. onCreate inflates the view binding, shows the support address and wires the send
 * button to sendSupportEmail. sendSupportEmail reads the binding again from the field, so the
 * binding must be set in onCreate before any click can arrive. The mail body is prefixed with app
 * and device details from getSystemInfo, and the activity closes only when an email app accepted
 * the intent.
 */
package com.cylenex.autosync.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.cylenex.autosync.app.AppDialogs;
import com.cylenex.autosync.app.BaseActivity;

import kotlin.text.StringsKt;

import app.core.ContactSupportBinding;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringResources;
import app.core.SystemInfo;

public final class ContactSupportActivity extends BaseActivity {
    /**
     * Click target wired in onCreate; it only forwards to sendSupportEmail.
     */
    private static final void onSendClick(ContactSupportActivity contactSupportActivity, View view) {
        contactSupportActivity.sendSupportEmail();
    }
    private ContactSupportBinding viewBinding;

    /**
     * Checks the subject first, then the message, and stops at the first blank one by putting a
     * required-field error on its input layout, so nothing is sent until both fields pass.
     */
    public final void sendSupportEmail() {
        String str = "binding";
        ContactSupportBinding contactSupportBinding = this.viewBinding;
        if (contactSupportBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException(str);
            contactSupportBinding = null;
        }
        Editable text = contactSupportBinding.subjectEdit.getText();
        // Surrounding whitespace is trimmed, so a field holding only spaces counts as empty; a
        // null Editable goes through String.valueOf as the text "null" and is not treated as
        // empty.
        String subject = String.valueOf(text != null ? StringsKt.trim(text) : null);
        if (subject.equals("")) {
            ContactSupportBinding contactSupportBinding2 = this.viewBinding;
            if (contactSupportBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(str);
            }
            contactSupportBinding2.subjectLayout.setError(getString(StringResources.errorFieldRequired));
            return;
        }
        ContactSupportBinding contactSupportBinding3 = this.viewBinding;
        if (contactSupportBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(str);
            contactSupportBinding3 = null;
        }
        Editable text2 = contactSupportBinding3.messageEdit.getText();
        String message = String.valueOf(text2 != null ? StringsKt.trim(text2) : null);
        if (message.equals("")) {
            ContactSupportBinding contactSupportBinding4 = this.viewBinding;
            if (contactSupportBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(str);
            }
            contactSupportBinding4.messageLayout.setError(getString(StringResources.errorFieldRequired));
            return;
        }
        SystemInfo systemInfo = getSystemInfo();
        // The body opens with the app name and version plus the device manufacturer, model and
        // Android release, then a prompt line; the user's message is appended after a blank line
        // below.
        String body = "I am using " + systemInfo.getAppName() + " " + systemInfo.getAppVersion() + " on " + systemInfo.manufacturer + " " + systemInfo.model + ", Android " + systemInfo.osRelease + ".\n\nI have the following question/issue with the app:";
        StringBuilder sb = new StringBuilder();
        sb.append("mailto:");
        sb.append(AppDialogs.instance.getSupportUrl());
        sb.append("?subject=");
        // The subject gets the app name and version appended in brackets, e.g. "Crash" becomes
        // "Crash [Name Ver]". Uri.encode percent-escapes spaces, brackets, newlines and ampersands
        // so they cannot split the mailto query into wrong parameters.
        String encodedSubject = Uri.encode(subject + " [" + systemInfo.getAppName() + " " + systemInfo.getAppVersion() + "]");
        sb.append(encodedSubject);
        sb.append("&body=");
        String encodedBody = Uri.encode(body + "\n\n" + message);
        sb.append(encodedBody);
        // SENDTO with a mailto URI restricts the handlers to apps that accept that scheme.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(sb.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // finish() is reached only if startActivity returned; when no app handles the intent
            // the exception skips it, so the form stays open with its text and a toast explains
            // the failure.
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, StringResources.errorNoEmailApp, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(StringResources.titleContactSupport);
        ContactSupportBinding binding = ContactSupportBinding.inflate(getLayoutInflater());
        // Stored in the field because sendSupportEmail reads the binding later, on each click.
        this.viewBinding = binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        setContentView(binding.getRoot());
        ContactSupportBinding contactSupportBinding = this.viewBinding;
        if (contactSupportBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            contactSupportBinding = null;
        }
        setSupportActionBar(contactSupportBinding.toolbar);
        ContactSupportBinding contactSupportBinding2 = this.viewBinding;
        if (contactSupportBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            contactSupportBinding2 = null;
        }
        contactSupportBinding2.emailView.setText(AppDialogs.instance.getSupportUrl());
        ContactSupportBinding contactSupportBinding3 = this.viewBinding;
        if (contactSupportBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Listener is attached last, after the binding and content view are in place.
        contactSupportBinding3.sendButton.setOnClickListener(view -> onSendClick(this, view));
    }
}
