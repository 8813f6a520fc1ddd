/*
 * Collects FTP connection settings from a form, tests them off the main thread and returns them to
 * the calling activity as Intent extras. onCreate builds the form, fills it in from an existing
 * account when one is named by the "currentAccountId" extra, creates the connection and login
 * flow, and registers with the default EventBus. doConnectAccount copies the form into fields,
 * validates them and starts the worker, which posts an AuthResult. onAccountConnectEvent handles
 * that result on the main thread and either finishes with RESULT_OK or shows an error.
 * readPathFromUi and applyPath turn the path field and its type dropdown into a path string and
 * back, and instance-state saving uses them too.
 */
package com.cylenex.ftp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.paging.ukMx.FmdA;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;

import kotlin.text.StringsKt;

import org.apache.commons.codec.digest.zaBF.YuZyPoalVaKtc;
import org.greenrobot.eventbus.ThreadMode;

import app.core.AppUtils;
import app.core.ArrayIds;
import app.core.AuthFlow;
import app.core.RemoteAccount;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import app.core.FtpAccount;
import app.core.FtpAuthBinding;
import app.core.FtpLoginFlow;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringArrayAdapter;
import app.core.LayoutIds;
import app.core.BackgroundExecutor;
import app.core.StringUtils;
import app.core.StringResources;
import app.core.StringTemplate;
import org.greenrobot.eventbus.Subscribe;

public final class FtpAuthActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreate; each access throws an uninitialized-property exception when it is null, so
     * every method here depends on onCreate having run.
     */
    private FtpAuthBinding binding;
    /**
     * Index into the encryptionTypes string array, not a protocol value.
     */
    private int encryption;
    private String path;
    /**
     * Is 0 when the port field is empty or not an integer.
     */
    private int port;
    /**
     * Button state returned by bindButton when a connection starts, and handed back to
     * restoreButton when it fails.
     */
    private AuthFlow.ButtonState pendingAuth;
    private FtpAccount remoteAccount;
    /**
     * server, username, password, path, port and encryption hold the form values from the last
     * doConnectAccount call; the worker reads them, and the success Intent returns them.
     */
    private String server;
    private String username;
    private String password;
    /**
     * Created from the account in onCreate and used only by the background connect task.
     */
    private FtpConnection remoteConnection;
    private AuthFlow authenticator;

    /**
     * Empty strings make applyPath in onCreate select the default path type when no account is
     * loaded.
     */
    public FtpAuthActivity() {
        this.server = "";
        this.path = "";
        this.username = "";
        this.password = "";
    }

    /**
     * Runs on BackgroundExecutor and reads the fields that doConnectAccount set before scheduling
     * it. Success posts AuthResult(true, null) through the mask constructor. An
     * AuthRemoteException posts its localized message, and any other RemoteException posts a null
     * message, so the result handler falls back to its generic text.
     */
    private static void doConnectAccount$lambda$1(FtpAuthActivity activity) {
        try {
            FtpConnection ftpConnection = activity.remoteConnection;
            if (ftpConnection == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteConnection");
            }
            ftpConnection.connect(activity.server, activity.port, activity.path, activity.encryption, activity.username, activity.password);
            EventBus.getDefault().post(new AuthResult(true, null, 2, null));
        } catch (AuthRemoteException e) {
            EventBus.getDefault().post(new AuthResult(false, e.getLocalizedMessage()));
        } catch (RemoteException e2) {
            EventBus.getDefault().post(new AuthResult(false, null, 2, null));
        }
    }

    // Maps the selected path type to "" (default), "/~" (home) or the entered custom path
    private final String readPathFromUi() {
        FtpAuthBinding ftpAuthBinding = this.binding;
        if (ftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        Editable text = ftpAuthBinding.pathType.getText();
        Resources resources = getResources();
        CharSequence[] textArray = resources.getTextArray(ArrayIds.pathTypes);
        Intrinsics.checkNotNullExpressionValue(textArray, "getTextArray(...)");

        // i1 is the index of the type whose text matches the dropdown; a later match overwrites an
        // earlier one, and text that matches nothing leaves 0, which reads as the default path.
        int i1 = 0;
        int i2 = 0;
        for (CharSequence charSequence : textArray) {
            int i3 = i2 + 1;
            if (Intrinsics.areEqual(text.toString(), charSequence.toString())) {
                i1 = i2;
            }
            i2 = i3;
        }

        if (i1 == 0) {
            return "";
        }
        // Index 2 and above use the custom field, trimmed of whitespace and then of trailing
        // slashes: "  /pub/files// " becomes "/pub/files", and a bare "/" becomes "", the same as
        // the default.
        if (i1 != 1) {
            FtpAuthBinding ftpAuthBinding2 = this.binding;
            if (ftpAuthBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            Editable text2 = ftpAuthBinding2.path.getText();
            return String.valueOf(text2 != null ? StringsKt.trimEnd(StringsKt.trim(text2), '/') : null);
        }
        return "/~";
    }

    /**
     * Does the reverse of readPathFromUi: it writes the path text, picks the matching dropdown
     * entry and switches the hint and the custom field. "" selects the first type and the value
     * equal to YuZyPoalVaKtc.iiQdkuM selects the second, both with the hint shown and the field
     * hidden; anything else selects the third type with the field shown. The pathTypes array
     * therefore needs at least three entries.
     */
    private final void applyPath(String displayPath) {
        FtpAuthBinding ftpAuthBinding = this.binding;
        if (ftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding.path.setText(displayPath);
        Resources resources = getResources();
        CharSequence[] textArray = resources.getTextArray(ArrayIds.pathTypes);
        Intrinsics.checkNotNullExpressionValue(textArray, "getTextArray(...)");
        if (Intrinsics.areEqual(displayPath, "")) {
            FtpAuthBinding ftpAuthBinding2 = this.binding;
            if (ftpAuthBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            // Passing false to setText keeps the AutoCompleteTextView from filtering, so its
            // dropdown does not pop open on a programmatic change.
            ftpAuthBinding2.pathType.setText(textArray[0], false);
            FtpAuthBinding ftpAuthBinding3 = this.binding;
            if (ftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding3.pathHint.setVisibility(View.VISIBLE);
            FtpAuthBinding ftpAuthBinding4 = this.binding;
            if (ftpAuthBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding4.pathLayout.setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(displayPath, YuZyPoalVaKtc.iiQdkuM)) {
            FtpAuthBinding ftpAuthBinding5 = this.binding;
            if (ftpAuthBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding5.pathType.setText(textArray[1], false);
            FtpAuthBinding ftpAuthBinding6 = this.binding;
            if (ftpAuthBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding6.pathHint.setVisibility(View.VISIBLE);
            FtpAuthBinding ftpAuthBinding7 = this.binding;
            if (ftpAuthBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding7.pathLayout.setVisibility(View.GONE);
        } else {
            FtpAuthBinding ftpAuthBinding8 = this.binding;
            if (ftpAuthBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding8.pathType.setText(textArray[2], false);
            FtpAuthBinding ftpAuthBinding9 = this.binding;
            if (ftpAuthBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding9.pathHint.setVisibility(View.GONE);
            FtpAuthBinding ftpAuthBinding10 = this.binding;
            if (ftpAuthBinding10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding10.pathLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for the connect button. Every field is copied into this activity's state
     * before validation, so the fields change even when a check fails.
     */
    public final void doConnectAccount(View view) {
        // Read UI fields
        FtpAuthBinding ftpAuthBinding = this.binding;
        if (ftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        Editable editable = ftpAuthBinding.server.getText();
        String trim = String.valueOf(editable != null ? StringsKt.trim(editable) : null);
        this.server = trim;

        // Reset so that encryption text matching no entry falls back to the first type; in the
        // loop a later matching index wins.
        this.encryption = 0;

        FtpAuthBinding ftpAuthBinding2 = this.binding;
        if (ftpAuthBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        String encryptionText = ftpAuthBinding2.encryption.getText().toString();
        String[] encryptionTypes = getResources().getStringArray(ArrayIds.encryptionTypes);
        Intrinsics.checkNotNullExpressionValue(encryptionTypes, "getStringArray(...)");
        int i = 0;
        for (String type : encryptionTypes) {
            int i2 = i + 1;
            if (Intrinsics.areEqual(encryptionText, type)) {
                this.encryption = i;
            }
            i = i2;
        }

        FtpAuthBinding ftpAuthBinding3 = this.binding;
        if (ftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        Editable portEditable = ftpAuthBinding3.port.getText();
        String trim2 = String.valueOf(portEditable != null ? StringsKt.trim(portEditable) : null);
        // "21" becomes 21, while "" or "abc" becomes 0.
        Integer num = StringsKt.toIntOrNull(trim2);
        this.port = num != null ? num.intValue() : 0;
        this.path = readPathFromUi();

        FtpAuthBinding ftpAuthBinding4 = this.binding;
        if (ftpAuthBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        Editable editable2 = ftpAuthBinding4.username.getText();
        String trim3 = String.valueOf(editable2 != null ? StringsKt.trim(editable2) : null);
        this.username = trim3;

        FtpAuthBinding ftpAuthBinding5 = this.binding;
        if (ftpAuthBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        Editable passwordText = ftpAuthBinding5.password.getText();
        // Unlike server and username, the password is not trimmed, so leading or trailing spaces
        // are kept.
        this.password = String.valueOf(passwordText);

        // Validation
        if (Intrinsics.areEqual(this.server, "")) {
            FtpAuthBinding ftpAuthBinding6 = this.binding;
            if (ftpAuthBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding6.serverLayout.setError(getString(StringResources.serverEmptyError));
            return;
        }
        if (Intrinsics.areEqual(this.username, "")) {
            FtpAuthBinding ftpAuthBinding7 = this.binding;
            if (ftpAuthBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            ftpAuthBinding7.usernameLayout.setError(getString(StringResources.usernameEmptyError));
            return;
        }

        AuthFlow authFlow = this.authenticator;
        if (authFlow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
        }
        FtpAuthBinding ftpAuthBinding8 = this.binding;
        if (ftpAuthBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // bindButton is called before the worker starts so that its returned state is ready for
        // restoreButton if the attempt fails.
        this.pendingAuth = authFlow.bindButton(ftpAuthBinding8.connectButton);


        FtpAuthBinding ftpAuthBinding9 = this.binding;
        if (ftpAuthBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding9.progressBar.setVisibility(View.VISIBLE);
        FtpAuthBinding ftpAuthBinding10 = this.binding;
        if (ftpAuthBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Shows progress and hides any earlier error. The connect task scheduled next reads the
        // fields set above from another thread, so those assignments must happen before it is
        // scheduled.
        ftpAuthBinding10.errorMessage.setVisibility(View.INVISIBLE);

        // Kick off background connection
        BackgroundExecutor.instance.execute(() -> FtpAuthActivity.doConnectAccount$lambda$1(this));
    }

    /**
     * EventBus delivers this on the main thread because of ThreadMode.MAIN, so it may touch views
     * although the event is posted by the worker. It is only reached while the activity is
     * registered, between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAccountConnectEvent(AuthResult event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.isSuccess()) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            AuthFlow authFlow = this.authenticator;
            if (authFlow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            }
            authFlow.onSuccess();
            // The caller reads these extra keys; the port and encryption index are ints and the
            // rest are strings, including the raw password.
            Intent intent = new Intent()
                    .putExtra("server", this.server)
                    .putExtra("encryption", this.encryption)
                    .putExtra("port", this.port)
                    .putExtra("path", this.path)
                    .putExtra("username", this.username)
                    .putExtra("password", this.password);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // On failure the progress bar is hidden and the connect button is restored, so the user
        // can edit and retry.
        AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
        AuthFlow authFlow2 = this.authenticator;
        if (authFlow2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
        }
        authFlow2.onFailure();
        FtpAuthBinding ftpAuthBinding = this.binding;
        if (ftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding.progressBar.setVisibility(View.INVISIBLE);
        // A null message, as posted for a non-auth RemoteException, is replaced by the
        // connectFailedError string.
        String errorMessage = event.getErrorMessage();
        if (errorMessage == null) {
            errorMessage = getString(StringResources.connectFailedError);
            Intrinsics.checkNotNullExpressionValue(errorMessage, "getString(...)");
        }
        FtpAuthBinding ftpAuthBinding2 = this.binding;
        if (ftpAuthBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding2.errorMessage.setText(errorMessage);
        FtpAuthBinding ftpAuthBinding3 = this.binding;
        if (ftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding3.errorMessage.setVisibility(View.VISIBLE);
        AuthFlow authFlow3 = this.authenticator;
        if (authFlow3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
        }
        FtpAuthBinding ftpAuthBinding4 = this.binding;
        if (ftpAuthBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Passes back the pendingAuth captured in doConnectAccount so the login flow can return
        // the button to its earlier state.
        authFlow3.restoreButton(ftpAuthBinding4.connectButton, this.pendingAuth);
    }

    // ----- Lifecycle -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSystemInfo().getAppName());
        // The binding must be assigned before any other step here, since every later view access
        // goes through it.
        FtpAuthBinding inflate = FtpAuthBinding.inflate(this.getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        setContentView(inflate.getRoot());

        FtpAuthBinding ftpAuthBinding = this.binding;
        if (ftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        setSupportActionBar(ftpAuthBinding.toolbar);

        FtpAuthBinding ftpAuthBinding2 = this.binding;
        if (ftpAuthBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Fills the "cloud_name" placeholder of the connect prompt with "FTP".
        ftpAuthBinding2.description.setText(StringTemplate.from(this, StringResources.connectPrompt).put("cloud_name", "FTP").format());

        FtpAuthBinding ftpAuthBinding3 = this.binding;
        if (ftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Only choosing the third entry changes the layout here; applyPath handles the other types
        // when the path is set from code.
        ftpAuthBinding3.pathType.setOnItemClickListener((adapterView, view, i, j) -> onCreate$lambda$2(this, adapterView, view, i, j));

        // Wire realtime error clearing on all inputs
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to a watched field hides the error banner and clears both field errors,
                // so stale validation messages disappear while the user types.
                Intrinsics.checkNotNullParameter(s, "s");
                FtpAuthBinding ftpAuthBinding4 = binding;
                if (ftpAuthBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding4.errorMessage.setVisibility(View.INVISIBLE);
                FtpAuthBinding ftpAuthBinding5 = binding;
                if (ftpAuthBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding5.serverLayout.setError(null);
                FtpAuthBinding ftpAuthBinding6 = binding;
                if (ftpAuthBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding6.usernameLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Intrinsics.checkNotNullParameter(charSequence, FmdA.FORcKVkrGLv);
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                Intrinsics.checkNotNullParameter(s, "s");
            }
        };
        // The one watcher is attached to server, port, path, username and password; changing
        // encryption or the path type through its dropdown does not clear errors.
        FtpAuthBinding ftpAuthBinding4 = this.binding;
        if (ftpAuthBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding4.server.addTextChangedListener(textWatcher);
        FtpAuthBinding ftpAuthBinding5 = this.binding;
        if (ftpAuthBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding5.port.addTextChangedListener(textWatcher);
        FtpAuthBinding ftpAuthBinding6 = this.binding;
        if (ftpAuthBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding6.path.addTextChangedListener(textWatcher);
        FtpAuthBinding ftpAuthBinding7 = this.binding;
        if (ftpAuthBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding7.username.addTextChangedListener(textWatcher);
        FtpAuthBinding ftpAuthBinding8 = this.binding;
        if (ftpAuthBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding8.password.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        // A null id means a new account. A non-null id means editing, even when no account matches
        // it.
        final String str = intent != null ? intent.getStringExtra("currentAccountId") : null;

        String[] stringArray = getResources().getStringArray(ArrayIds.encryptionTypes);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        String[] stringArray2 = getResources().getStringArray(ArrayIds.pathTypes);
        Intrinsics.checkNotNullExpressionValue(stringArray2, "getStringArray(...)");

        FtpAuthBinding ftpAuthBinding9 = this.binding;
        if (ftpAuthBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // Both dropdowns use the same arrays that doConnectAccount and readPathFromUi match text
        // against, so their entries must stay in the same order.
        ftpAuthBinding9.encryption.setAdapter(new StringArrayAdapter(this, LayoutIds.dropdownItem, stringArray));
        FtpAuthBinding ftpAuthBinding10 = this.binding;
        if (ftpAuthBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        ftpAuthBinding10.pathType.setAdapter(new StringArrayAdapter(this, LayoutIds.dropdownItem, stringArray2));

        if (str != null) {
            Object obj = null;

            // Linear search for the first account whose id equals the extra.
            for (RemoteAccount cloudAccount : RemoteAccount.getAccounts()) {
                if (Intrinsics.areEqual(((RemoteAccount) cloudAccount).getAccountId(), str)) {
                    obj = cloudAccount;
                    break;
                }
            }

            // When no account matches, or the match is not an FtpAccount, a fresh FtpAccount is
            // used, so the form is filled from empty values.
            FtpAccount ftpAccount = obj instanceof FtpAccount ? (FtpAccount) obj : null;
            if (ftpAccount == null) {
                ftpAccount = new FtpAccount();
            }
            this.remoteAccount = ftpAccount;
            FtpAuthBinding ftpAuthBinding11 = this.binding;
            if (ftpAuthBinding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            TextView textView = ftpAuthBinding11.server;
            FtpAccount ftpAccount2 = this.remoteAccount;
            if (ftpAccount2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            textView.setText(ftpAccount2.getDisplayName());

            FtpAuthBinding ftpAuthBinding12 = this.binding;
            if (ftpAuthBinding12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            AutoCompleteTextView autoCompleteTextView = ftpAuthBinding12.encryption;
            FtpAccount ftpAccount3 = this.remoteAccount;
            if (ftpAccount3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            // The stored encryption index is used directly as a position in the encryptionTypes
            // array.
            autoCompleteTextView.setText(stringArray[ftpAccount3.getEncryption()], false);

            FtpAccount ftpAccount4 = this.remoteAccount;
            if (ftpAccount4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            // A port of 0 or less leaves the field empty, and doConnectAccount then reads it back
            // as 0.
            if (ftpAccount4.getPort() > 0) {
                FtpAuthBinding ftpAuthBinding13 = this.binding;
                if (ftpAuthBinding13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                TextView textView2 = ftpAuthBinding13.port;
                FtpAccount ftpAccount5 = this.remoteAccount;
                if (ftpAccount5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                }
                textView2.setText(String.valueOf(ftpAccount5.getPort()));
            } else {
                FtpAuthBinding ftpAuthBinding14 = this.binding;
                if (ftpAuthBinding14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding14.port.setText((CharSequence) null);
            }

            FtpAuthBinding ftpAuthBinding15 = this.binding;
            if (ftpAuthBinding15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            TextView textView3 = ftpAuthBinding15.username;
            FtpAccount ftpAccount6 = this.remoteAccount;
            if (ftpAccount6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            textView3.setText(ftpAccount6.getUsername());

            FtpAccount ftpAccount7 = this.remoteAccount;
            if (ftpAccount7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            // Sets the path field used by applyPath below; a null normalized path becomes "",
            // which selects the default type.
            path = ftpAccount7.getNormalizedPath();
            if (path == null) {
                path = "";
            }
            FtpAccount ftpAccount8 = this.remoteAccount;
            if (ftpAccount8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            }
            // An account with a display name locks server, port, path type, path and username;
            // encryption and password stay editable.
            if (!StringUtils.isNullOrEmpty(ftpAccount8.getDisplayName())) {
                FtpAuthBinding ftpAuthBinding16 = this.binding;
                if (ftpAuthBinding16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding16.server.setEnabled(false);
                FtpAuthBinding ftpAuthBinding17 = this.binding;
                if (ftpAuthBinding17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding17.port.setEnabled(false);
                FtpAuthBinding ftpAuthBinding18 = this.binding;
                if (ftpAuthBinding18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding18.pathType.setEnabled(false);
                FtpAuthBinding ftpAuthBinding19 = this.binding;
                if (ftpAuthBinding19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding19.path.setEnabled(false);
                FtpAuthBinding ftpAuthBinding20 = this.binding;
                if (ftpAuthBinding20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                ftpAuthBinding20.username.setEnabled(false);
            }
        } else {
            // A new account starts with the first encryption type, and path keeps its empty
            // constructor value.
            this.remoteAccount = new FtpAccount();
            FtpAuthBinding ftpAuthBinding21 = this.binding;
            if (ftpAuthBinding21 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            ftpAuthBinding21.encryption.setText(stringArray[0], false);
        }

        // Runs on both branches, so the path type and field visibility are set before the user
        // sees the form.
        applyPath(path);

        FtpAccount ftpAccount9 = this.remoteAccount;
        if (ftpAccount9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        }
        // The connection and the login flow both come from the account chosen above; the worker
        // and the button handling use them later.
        this.remoteConnection = ftpAccount9.createSettings();
        FtpAccount ftpAccount10 = this.remoteAccount;
        if (ftpAccount10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        }
        this.authenticator = new FtpLoginFlow(this, ftpAccount10);
        // Registered last, after every field the event handler reads has been set; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }
    // -- lambda referenced above
    private static void onCreate$lambda$2(FtpAuthActivity activity, AdapterView<?> parent, View view, int position, long id) {
        // Choosing the custom entry shows the path field, fills it with "/" and focuses it. If
        // left unchanged, readPathFromUi trims that "/" to "".
        if (position == 2) {
            FtpAuthBinding binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.pathHint.setVisibility(View.GONE);

            binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.pathLayout.setVisibility(View.VISIBLE);

            binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.path.setText("/");

            binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.path.requestFocus();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no result posted later by the worker reaches
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so a saved path replaces the path loaded from the
        // account; with no saved path the form is left as onCreate set it.
        String string = savedInstanceState.getString("path");
        if (string == null) {
            return;
        }
        applyPath(string);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Saves the interpreted path rather than the raw field: a custom "/pub/" is saved as
        // "/pub", and a custom "/" is saved as "", which comes back as the default type.
        outState.putString("path", readPathFromUi());
    }

    /**
     * Posted by the background connect task; errorMessage is null on success and may also be null
     * on failure.
     */
    public static final class AuthResult {
        private final String errorMessage;
        private final boolean success;

        public AuthResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        /**
         * Bit 2 of the mask drops the given message. For example, (true, null, 2, null) gives a
         * success with a null message, and (false, null, 2, null) gives a failure that shows the
         * fallback text.
         */
        public AuthResult(boolean success, String errorMessage, int mask, DefaultConstructorMarker marker) {
            this(success, (mask & 2) != 0 ? null : errorMessage);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
