/*
 * Shows a form for SFTP connection details (server, port, remote path, username, and either a
 * password or a private key), checks the required fields, tries a login off the main thread, and
 * hands the details back to the caller as result extras when the login succeeds. onCreate inflates
 * the layout, wires the dropdowns, text watchers and key file picker, and pre-fills the form from
 * a saved account when a currentAccountId extra is given. It then builds the connection and auth
 * flow and registers on the default EventBus. doConnectAccount copies the form into fields that
 * connectRemote reads on a background thread, and the outcome returns as an AuthResult event
 * handled on the main thread by onAccountConnectEvent. Path type and auth method are stored as
 * dropdown text and turned into indices by matching against string-array resources, so the order
 * of those arrays fixes what indices 0, 1 and 2 mean.
 */
package com.cylenex.sftp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dropbox.core.v2.openid.VZJu.XJNLxOCyn;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import kotlin.text.StringsKt;

import org.bouncycastle.jce.uRQ.CuoLwuXPZMh;
import org.greenrobot.eventbus.ThreadMode;

import androidx.activity.result.ActivityResultLauncher;
import app.core.AppUtils;
import app.core.ArrayIds;
import app.core.AuthFlow;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import app.core.LayoutIds;
import app.core.BackgroundExecutor;
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument;
import kotlin.io.TextStreamsKt;
import app.core.RemoteAccount;
import app.core.ServerAccount;
import app.core.SftpAuthBinding;
import app.core.SftpAuthFlow;
import app.core.StringArrayAdapter;
import app.core.StringUtils;
import app.core.StringResources;
import app.core.StringTemplate;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fields below snapshot the form: they are written on the main thread before a login starts
 * and read both by the background login and by the success handler that builds the result Intent.
 */
public final class SftpAuthActivity extends BaseActivity {
    /**
     * Static holder with no members of its own; only its private and marker constructors exist.
     */
    public static final Companion companion = new Companion(null);

    /**
     * View binding assigned once in onCreate; nearly every access re-checks it and throws Kotlin's
     * uninitialized-property exception naming "binding" if it is still unset.
     */
    private SftpAuthBinding binding;

    /**
     * Account being edited: the saved ServerAccount whose id equals the currentAccountId extra, or
     * a new ServerAccount. It is set once in onCreate, before remoteConnection and authenticator
     * are built from it.
     */
    private ServerAccount remoteAccount;
    /**
     * Built from remoteAccount by createSettings in onCreate; connectRemote calls login on it from
     * the executor thread.
     */
    private SftpConnection remoteConnection;
    /**
     * Drives the connect button around a login attempt: bindButton when it starts, then onSuccess,
     * or onFailure followed by restoreButton, when the result event arrives.
     */
    private AuthFlow authenticator;
    /**
     * Button state returned by bindButton in doConnectAccount and passed back to restoreButton
     * after a failed login.
     */
    private AuthFlow.ButtonState pendingAuth;

    /**
     * Trimmed server text; an empty value stops doConnectAccount with an error on the server
     * field.
     */
    private String server = "";
    /**
     * Parsed port, or 0 when the box is empty or not a valid int, e.g. "2222" gives 2222 while ""
     * or "22a" gives 0.
     */
    private int port;
    /**
     * Resolved remote path: empty for path type 0, "/~" for type 1, otherwise the trimmed custom
     * path with trailing slashes removed, as produced by getSelectedPath.
     */
    private String path = "";
    private String username = "";
    private String password = "";
    /**
     * Display name derived from the picked key file's URI, or copied from the saved account; shown
     * in the privateKeyFile view.
     */
    private String privateKeyFileName = "";
    /**
     * Full text of the key file, read by loadPrivateKey or copied from the saved account;
     * doConnectAccount clears it when password mode is selected.
     */
    private String privateKey = "";
    private String privateKeyPassword = "";
    /**
     * Index into sftp_auth_methods: 0 means the password group is shown and used, any other value
     * means the private key group.
     */
    private int authMode;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Event posted by connectRemote and delivered to onAccountConnectEvent; message is null when
     * there is no specific error text, and the handler then shows a generic one.
     */
    public static final class AuthResult {
        private final boolean success;
        private final String message;

        public AuthResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        /**
         * Default-argument constructor: when bit 2 of the mask is set the message argument is
         * dropped for null, so new AuthResult(true, null, 2, null) is a success with no message.
         */
        public AuthResult(boolean z, String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(z, (i & 2) != 0 ? null : str);
        }

        public final String getMessage() {
            return this.message;
        }

        public final boolean isSuccess() {
            return this.success;
        }
    }

    /**
     * Connect button handler. It reads the form into fields, stops with an inline error if server
     * or username is empty, picks password or key credentials from the selected method, locks the
     * button through the auth flow, shows progress and starts connectRemote on BackgroundExecutor.
     * The fields must all be set before the task is queued because the background thread reads
     * them directly from this instance.
     */
    public final void doConnectAccount(View v) {
        Editable editable = binding.server.getText();
        this.server = String.valueOf(editable != null ? StringsKt.trim(editable) : null);

        Editable editable2 = binding.port.getText();
        String portFromText = String.valueOf(editable2 != null ? StringsKt.trim(editable2) : null);
        // toIntOrNull yields null for empty, non-numeric or out-of-int-range text, and each of
        // those becomes port 0 here.
        Integer portInt = StringsKt.toIntOrNull(portFromText);
        this.port = portInt != null ? portInt.intValue() : 0;

        // The path is taken from the current dropdown choice and custom path box, not from the
        // value loaded in onCreate.
        this.path = getSelectedPath();

        Editable editable3 = binding.username.getText();
        this.username = String.valueOf(editable3 != null ? StringsKt.trim(editable3) : null);
        // Checks run in order, so a missing server reports only the server error and returns
        // before the username is checked; the shared text watcher clears both errors on the next
        // edit.
        if (Intrinsics.areEqual(this.server, "")) {
            SftpAuthBinding sftpAuthBinding = binding;
            if (sftpAuthBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding = null;
            }
            sftpAuthBinding.serverLayout.setError(getString(StringResources.error_server_required));
            return;
        }

        if (Intrinsics.areEqual(this.username, "")) {
            SftpAuthBinding sftpAuthBinding = binding;
            if (sftpAuthBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding = null;
            }
            sftpAuthBinding.usernameLayout.setError(getString(StringResources.error_username_required));
            return;
        }

        // The index is recomputed from the dropdown text rather than trusting authMode, so text
        // restored by the framework or set during pre-fill decides the credentials used.
        int authMethodIndex = getAuthMethodIndex();
        this.authMode = authMethodIndex;
        if (authMethodIndex == 0) {
            SftpAuthBinding sftpAuthBinding = binding;
            if (sftpAuthBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding = null;
            }
            // The password is copied without trimming, unlike server and username, so surrounding
            // spaces reach the login call.
            this.password = String.valueOf(sftpAuthBinding.password.getText());
            this.privateKey = "";
            this.privateKeyPassword = "";
        } else {
            // Key mode keeps privateKey and privateKeyFileName from the last file import or the
            // saved account; only the key passphrase is read from the form here.
            this.password = "";
            SftpAuthBinding sftpAuthBinding = binding;
            if (sftpAuthBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding = null;
            }
            this.privateKeyPassword = String.valueOf(sftpAuthBinding.privateKeyPassword.getText());
        }

        AuthFlow authFlow = this.authenticator;
        if (authFlow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            authFlow = null;
        }
        SftpAuthBinding sftpAuthBinding2 = this.binding;
        if (sftpAuthBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding2 = null;
        }
        // bindButton changes the connect button for the duration of the attempt and returns its
        // prior state, which onAccountConnectEvent hands to restoreButton if the login fails.
        this.pendingAuth = authFlow.bindButton(sftpAuthBinding2.connectButton);
        SftpAuthBinding sftpAuthBinding = binding;
        if (sftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding = null;
        }
        sftpAuthBinding.progressBar.setVisibility(View.VISIBLE);
        SftpAuthBinding sftpAuthBinding3 = binding;
        if (sftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding3 = null;
        }
        // Any error from a previous attempt is hidden now; the failure branch of
        // onAccountConnectEvent shows it again with new text.
        sftpAuthBinding3.errorMessage.setVisibility(View.INVISIBLE);
        BackgroundExecutor loggerHolder = BackgroundExecutor.instance;
        final SftpAuthActivity activity = this;
        // Log in asynchronously; the outcome is posted as an AuthResult event
        loggerHolder.execute(() -> connectRemote(activity));
    }

    /**
     * Runs on the executor thread. A normal return from login posts a success event; an
     * AuthRemoteException posts a failure carrying its localized message for display; any other
     * RemoteException posts a failure with a null message, so the handler falls back to the
     * generic login-failed string. Exceptions of other types are not caught in this method.
     */
    private static final void connectRemote(SftpAuthActivity activity) {
        try {
            SftpConnection sftpConnection = activity.remoteConnection;
            if (sftpConnection == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteConnection");
                sftpConnection = null;
            }
            sftpConnection.login(activity.server, activity.port, activity.path, activity.username, activity.password, activity.privateKey, activity.privateKeyFileName, activity.privateKeyPassword);
            // Mask 2 forces the message to null, giving a plain success event.
            EventBus.getDefault().post(new AuthResult(true, null, 2, null));
        } catch (AuthRemoteException e) {
            EventBus.getDefault().post(new AuthResult(false, e.getLocalizedMessage()));
        } catch (RemoteException e2) {
            EventBus.getDefault().post(new AuthResult(false, null, 2, null));
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so views can be changed here
     * even though the event was posted from the executor thread. Success logs an analytics event,
     * tells the auth flow and finishes with RESULT_OK and the connection fields; failure logs,
     * resets progress, shows an error and gives the button back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAccountConnectEvent(AuthResult event) {
        Intrinsics.checkNotNullParameter(event, "event");
        SftpAuthBinding sftpAuthBinding = null;
        if (event.isSuccess()) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            AuthFlow authFlow = this.authenticator;
            if (authFlow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow = null;
            }
            authFlow.onSuccess();

            // The caller receives every connection and credential field under these exact extra
            // names, so each key here must match what the launching side reads from the result.
            Intent extras = new Intent().putExtra("server", this.server).putExtra("port", this.port).putExtra("path", this.path).putExtra("username", this.username).putExtra("password", this.password).putExtra("privateKeyFileName", this.privateKeyFileName).putExtra("privateKey", this.privateKey).putExtra("privateKeyPassword", this.privateKeyPassword);

            Intrinsics.checkNotNullExpressionValue(extras, "putExtra(...)");
            // setResult comes before finish so the launching activity receives RESULT_OK with
            // these extras.
            setResult(RESULT_OK, extras);
            finish();
        } else {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            AuthFlow authFlow2 = this.authenticator;
            if (authFlow2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow2 = null;
            }
            authFlow2.onFailure();
            SftpAuthBinding sftpAuthBinding2 = binding;
            if (sftpAuthBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding2 = null;
            }
            sftpAuthBinding2.progressBar.setVisibility(View.INVISIBLE);
            // A null message, as posted for a RemoteException that is not an AuthRemoteException,
            // is replaced by the localized login-failed text.
            String string = event.getMessage();
            if (string == null) {
                string = getString(StringResources.error_login_failed);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            }
            SftpAuthBinding sftpAuthBinding3 = binding;
            if (sftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding3 = null;
            }
            TextView textView = sftpAuthBinding3.errorMessage;
            textView.setText(string);
            SftpAuthBinding sftpAuthBinding4 = this.binding;
            if (sftpAuthBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding4 = null;
            }
            sftpAuthBinding4.errorMessage.setVisibility(View.VISIBLE);
            AuthFlow authFlow3 = this.authenticator;
            if (authFlow3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow3 = null;
            }
            SftpAuthBinding sftpAuthBinding5 = this.binding;
            if (sftpAuthBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                sftpAuthBinding = sftpAuthBinding5;
            }
            // Hands back the state captured by bindButton so the connect button is usable again
            // for a retry.
            authFlow3.restoreButton(sftpAuthBinding.connectButton, this.pendingAuth);
        }
    }

    /**
     * Listener on the auth method dropdown: the clicked position is the array index, and
     * showAuthMethod switches between the password group (0) and the key group (any other
     * position).
     */
    private static final void onAuthMethodSelected(SftpAuthActivity activity, AdapterView adapterView, View view, int position, long id) {
        activity.authMode = position;
        activity.showAuthMethod(position);
    }

    /**
     * Listener on the path type dropdown. Only position 2, the custom-path entry, changes anything
     * here: it hides the preset group, shows the custom path box seeded with "/" and focuses it.
     * For positions 0 and 1 the choice is still honoured later because getSelectedPath reads the
     * dropdown text.
     */
    private static final void onKeyTypeSelected(SftpAuthActivity activity, AdapterView adapterView, View view, int position, long id) {
        if (position == 2) {
            SftpAuthBinding sftpAuthBinding = activity.binding;
            SftpAuthBinding sftpAuthBinding2 = null;
            if (sftpAuthBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding = null;
            }
            sftpAuthBinding.presetPathGroup.setVisibility(View.GONE);
            SftpAuthBinding sftpAuthBinding3 = activity.binding;
            if (sftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding3 = null;
            }
            sftpAuthBinding3.customPathGroup.setVisibility(View.VISIBLE);
            SftpAuthBinding sftpAuthBinding4 = activity.binding;
            if (sftpAuthBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding4 = null;
            }
            // With only "/" left in the box, getSelectedPath trims the trailing slash and resolves
            // the path to "".
            sftpAuthBinding4.path.setText("/");
            SftpAuthBinding sftpAuthBinding5 = activity.binding;
            if (sftpAuthBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                sftpAuthBinding2 = sftpAuthBinding5;
            }
            sftpAuthBinding2.path.requestFocus();
        }
    }

    /**
     * Result callback of the document picker. Any exception from loadPrivateKey is logged with the
     * URI and not rethrown; a failure after the key text has been read, such as a URI with no last
     * path segment, leaves the new key in place with the previous file name.
     */
    private static final void importKeyFile(SftpAuthActivity activity, Uri uri) {
        try {
            activity.loadPrivateKey(uri);
        } catch (Exception e) {
            FileLogger.error("Cannot import key file from {}", uri, e);
        }
    }

    private static final void launchKeyPicker(ActivityResultLauncher activityResultLauncher, View view) {
        activityResultLauncher.launch(new String[]{"*/*"});
    }

    /**
     * Reads the whole document into privateKey as text, using the platform default charset since
     * the reader is given none, then derives a short display name from the URI and shows it. A
     * null uri, as from a cancelled picker, returns before anything changes.
     */
    private final void loadPrivateKey(Uri uri) throws IOException {
        FileLogger.debug("Private key file URI: {}", uri);
        if (uri == null) {
            return;
        }
        InputStream inputStreamOpenInputStream = getContentResolver().openInputStream(uri);
        // checkNotNull throws if the content resolver returns no stream, which importKeyFile then
        // logs.
        Intrinsics.checkNotNull(inputStreamOpenInputStream);
        this.privateKey = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(inputStreamOpenInputStream)));

        String lastPathSegment = uri.getLastPathSegment();
        Intrinsics.checkNotNull(lastPathSegment);
        // Everything up to the first ":" is removed, then everything up to the first "/". Example:
        // "primary:keys/id_rsa" becomes "keys/id_rsa" and then "id_rsa", while "a/b/c" keeps "b/c"
        // because only the first slash is cut.
        int iC0 = StringsKt.indexOf(lastPathSegment, ":", 0, false);
        if (iC0 >= 0) {
            String strSubstring = lastPathSegment.substring(iC0 + 1);
            Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
            lastPathSegment = strSubstring;
        }
        int iC02 = StringsKt.indexOf(lastPathSegment, "/", 0, false);
        if (iC02 >= 0) {
            String strSubstring2 = lastPathSegment.substring(iC02 + 1);
            Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
            lastPathSegment = strSubstring2;
        }
        this.privateKeyFileName = lastPathSegment;
        SftpAuthBinding sftpAuthBinding = this.binding;
        SftpAuthBinding sftpAuthBinding2 = null;
        if (sftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding = null;
        }
        sftpAuthBinding.privateKeyFile.setText(this.privateKeyFileName);

        SftpAuthBinding sftpAuthBinding3 = this.binding;
        if (sftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            sftpAuthBinding2 = sftpAuthBinding3;
        }
        // The name view is made visible now that it holds a file name.
        sftpAuthBinding2.privateKeyFile.setVisibility(View.VISIBLE);
    }

    /**
     * Setup order matters: the binding is inflated before any view is touched, the dropdown
     * adapters are set before the pre-fill writes dropdown text, remoteAccount is chosen before
     * createSettings and SftpAuthFlow use it, and EventBus registration comes last, after
     * authenticator exists.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setTitle(getSystemInfo().getAppName());

        SftpAuthBinding sftpAuthBindingR = SftpAuthBinding.inflate(getLayoutInflater());
        this.binding = sftpAuthBindingR;

        SftpAuthBinding sftpAuthBinding = null;
        if (sftpAuthBindingR == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBindingR = null;
        }
        setContentView(sftpAuthBindingR.getRoot());

        SftpAuthBinding sftpAuthBinding2 = this.binding;
        if (sftpAuthBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding2 = null;
        }
        setSupportActionBar(sftpAuthBinding2.toolbar);

        SftpAuthBinding sftpAuthBinding3 = this.binding;
        if (sftpAuthBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding3 = null;
        }
        TextView textView = sftpAuthBinding3.description;
        // The message template's cloud_name placeholder is filled with "SFTP".
        textView.setText(StringTemplate.from(this, StringResources.message_connect_account).put("cloud_name", "SFTP").format());
        SftpAuthBinding sftpAuthBinding4 = this.binding;
        if (sftpAuthBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding4 = null;
        }
        final SftpAuthActivity activity = this;
        sftpAuthBinding4.pathType.setOnItemClickListener((adapterView, view, position, id) -> onKeyTypeSelected(activity, adapterView, view, position, id));
        SftpAuthBinding sftpAuthBinding5 = this.binding;
        if (sftpAuthBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding5 = null;
        }
        sftpAuthBinding5.authMethod.setOnItemClickListener((adapterView, view, position, id) -> onAuthMethodSelected(activity, adapterView, view, position, id));

        // The picker launcher is registered during onCreate because the activity result API needs
        // registration before the activity is started; its callback forwards the Uri to
        // importKeyFile.
        final ActivityResultLauncher<String[]> activityResultLauncherRegisterForActivityResult = registerForActivityResult(new OpenDocument(), obj -> importKeyFile(activity, (Uri) obj));

        SftpAuthBinding sftpAuthBinding6 = this.binding;
        if (sftpAuthBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding6 = null;
        }
        sftpAuthBinding6.privateKeyFile.setOnClickListener(view -> launchKeyPicker(activityResultLauncherRegisterForActivityResult, view));

        // One watcher instance is shared by the server, port, path, username and password fields;
        // any edit to them hides the error line and clears the server and username field errors
        // set by doConnectAccount.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Intrinsics.checkNotNullParameter(s, "s");
                SftpAuthActivity.this.getBinding().errorMessage.setVisibility(View.INVISIBLE);
                SftpAuthActivity.this.getBinding().serverLayout.setError(null);
                SftpAuthActivity.this.getBinding().usernameLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }
        };
        SftpAuthBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.server.addTextChangedListener(textWatcher);
        SftpAuthBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.port.addTextChangedListener(textWatcher);
        SftpAuthBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding3 = null;
        }
        binding3.path.addTextChangedListener(textWatcher);
        SftpAuthBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding4 = null;
        }
        binding4.username.addTextChangedListener(textWatcher);
        SftpAuthBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding5 = null;
        }
        binding5.password.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        // currentAccountId is optional; without it a blank ServerAccount is used and the auth
        // method starts on its first entry.
        String stringExtra = intent != null ? intent.getStringExtra("currentAccountId") : null;

        String[] stringArray = getResources().getStringArray(ArrayIds.sftp_path_types);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        String[] stringArray2 = getResources().getStringArray(ArrayIds.sftp_auth_methods);
        Intrinsics.checkNotNullExpressionValue(stringArray2, "getStringArray(...)");

        SftpAuthBinding binding6 = this.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding6 = null;
        }
        binding6.pathType.setAdapter(new StringArrayAdapter(this, LayoutIds.dropdown_item, stringArray));
        SftpAuthBinding binding7 = this.binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            sftpAuthBinding = binding7;
        }
        sftpAuthBinding.authMethod.setAdapter(new StringArrayAdapter(this, LayoutIds.dropdown_item, stringArray2));

        // An id that matches no account, or matches a non-SFTP account, falls back to a fresh
        // ServerAccount, so remoteAccount is never null below.
        if (stringExtra != null) {
            // Linear search over all accounts for the first whose id equals the extra; next ends
            // as null when none match.
            Iterable accounts = (Iterable) RemoteAccount.getAccounts();

            Object next = null;
            Iterator it = accounts.iterator();

            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                RemoteAccount remoteAccount = (RemoteAccount) next;
                if (Intrinsics.areEqual(remoteAccount.getAccountId(), stringExtra)) {
                    break;
                }
            }

            this.remoteAccount = next instanceof ServerAccount ? (ServerAccount) next : null;
            if (this.remoteAccount == null) {
                this.remoteAccount = new ServerAccount();
            }

            SftpAuthBinding binding8 = this.binding;
            if (binding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding8 = null;
            }
            binding8.server.setText(this.remoteAccount.getServer());
            ServerAccount sftpAccount = this.remoteAccount;
            if (sftpAccount == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                sftpAccount = null;
            }
            // A port of 0 or less leaves the box empty, which doConnectAccount turns back into 0.
            if (sftpAccount.getPort() > 0) {
                SftpAuthBinding binding9 = this.binding;
                if (binding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding9 = null;
                }
                TextView textView2 = binding9.port;
                ServerAccount sftpAccount2 = this.remoteAccount;
                if (sftpAccount2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                    sftpAccount2 = null;
                }
                textView2.setText(String.valueOf(sftpAccount2.getPort()));
            } else {
                SftpAuthBinding binding10 = this.binding;
                if (binding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding10 = null;
                }
                binding10.port.setText((CharSequence) null);
            }
            ServerAccount sftpAccount3 = this.remoteAccount;
            if (sftpAccount3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                sftpAccount3 = null;
            }
            String strN = sftpAccount3.getPath();
            if (strN == null) {
                strN = "";
            }
            // The saved path is kept in the field here; setPath after this block picks the
            // matching dropdown entry and fills the path box.
            this.path = strN;

            SftpAuthBinding binding11 = this.binding;
            if (binding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding11 = null;
            }
            TextView textView3 = binding11.username;
            ServerAccount sftpAccount4 = this.remoteAccount;
            if (sftpAccount4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                sftpAccount4 = null;
            }
            textView3.setText(sftpAccount4.getUsername());

            ServerAccount sftpAccount5 = this.remoteAccount;
            if (sftpAccount5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                sftpAccount5 = null;
            }
            // When the account has a saved server, server, port, path type, path and username are
            // disabled, so only the credential fields remain editable.
            if (!StringUtils.isEmpty(sftpAccount5.getServer())) {
                SftpAuthBinding binding12 = this.binding;
                if (binding12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding12 = null;
                }
                binding12.server.setEnabled(false);
                SftpAuthBinding binding13 = this.binding;
                if (binding13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding13 = null;
                }
                binding13.port.setEnabled(false);
                SftpAuthBinding binding14 = this.binding;
                if (binding14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding14 = null;
                }
                binding14.pathType.setEnabled(false);
                SftpAuthBinding binding15 = this.binding;
                if (binding15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding15 = null;
                }
                binding15.path.setEnabled(false);
                SftpAuthBinding binding16 = this.binding;
                if (binding16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding16 = null;
                }
                binding16.username.setEnabled(false);

                SftpAuthBinding binding17 = this.binding;
                if (binding17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding17 = null;
                }
                TextView textView4 = binding17.username;
                ServerAccount sftpAccount6 = this.remoteAccount;
                if (sftpAccount6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                    sftpAccount6 = null;
                }
                textView4.setText(sftpAccount6.getUsername());

                ServerAccount sftpAccount7 = this.remoteAccount;
                if (sftpAccount7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                    sftpAccount7 = null;
                }
                // An empty saved key selects the password method (array entry 0); otherwise the
                // key method (entry 1) is shown and the stored key text and file name are loaded,
                // so a login can run without importing the file again.
                if (StringUtils.isEmpty(sftpAccount7.getPrivateKey())) {
                    SftpAuthBinding binding18 = this.binding;
                    if (binding18 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding18 = null;
                    }
                    binding18.authMethod.setText(stringArray2[0], false);
                } else {
                    SftpAuthBinding binding19 = this.binding;
                    if (binding19 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding19 = null;
                    }
                    binding19.authMethod.setText(stringArray2[1], false);
                    ServerAccount sftpAccount8 = this.remoteAccount;
                    if (sftpAccount8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                        sftpAccount8 = null;
                    }
                    String strP = sftpAccount8.getPrivateKey();
                    if (strP == null) {
                        strP = "";
                    }
                    this.privateKey = strP;

                    ServerAccount sftpAccount9 = this.remoteAccount;
                    if (sftpAccount9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                        sftpAccount9 = null;
                    }
                    String strQ = sftpAccount9.getPrivateKeyFileName();
                    this.privateKeyFileName = strQ != null ? strQ : "";
                    SftpAuthBinding binding20 = this.binding;
                    if (binding20 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding20 = null;
                    }
                    binding20.privateKeyFile.setText(this.privateKeyFileName);
                }
            }
        } else {
            this.remoteAccount = new ServerAccount();
            SftpAuthBinding binding21 = this.binding;
            if (binding21 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding21 = null;
            }
            // A new account starts in password mode.
            binding21.authMethod.setText(stringArray2[0], false);
        }

        // Run after the pre-fill so the path views and visible credential group match the loaded
        // account, or the defaults for a new one.
        setPath(this.path);
        showAuthMethod(getAuthMethodIndex());

        ServerAccount sftpAccount10 = this.remoteAccount;
        if (sftpAccount10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            sftpAccount10 = null;
        }
        // remoteAccount is non-null on both branches above, so the connection and auth flow always
        // get an account.
        this.remoteConnection = sftpAccount10.createSettings();

        ServerAccount sftpAccount11 = this.remoteAccount;
        ServerAccount sftpAccount12 = null;
        if (sftpAccount11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        } else {
            sftpAccount12 = sftpAccount11;
        }
        this.authenticator = new SftpAuthFlow(this, sftpAccount12);

        // Stays registered until onDestroy; while registered, AuthResult events posted by
        // connectRemote reach onAccountConnectEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Maps a path string back onto the path-type dropdown: a path equal to CuoLwuXPZMh.jriRvnzr
     * selects entry 0, "/~" selects entry 1, and anything else selects entry 2 with the custom
     * path box shown. The path box text is set first in all three cases. It works as the reverse
     * of getSelectedPath for entry 1 ("/~") and for custom paths.
     */
    private final void setPath(String path) {
        SftpAuthBinding sftpAuthBinding = this.binding;
        SftpAuthBinding sftpAuthBinding2 = null;
        if (sftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding = null;
        }
        sftpAuthBinding.path.setText(path);

        CharSequence[] textArray = getResources().getTextArray(ArrayIds.sftp_path_types);
        Intrinsics.checkNotNullExpressionValue(textArray, "getTextArray(...)");
        if (Intrinsics.areEqual(path, CuoLwuXPZMh.jriRvnzr)) {
            SftpAuthBinding sftpAuthBinding3 = this.binding;
            if (sftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding3 = null;
            }
            sftpAuthBinding3.pathType.setText(textArray[0], false);
            SftpAuthBinding sftpAuthBinding4 = this.binding;
            if (sftpAuthBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding4 = null;
            }
            sftpAuthBinding4.presetPathGroup.setVisibility(View.VISIBLE);
            SftpAuthBinding sftpAuthBinding5 = this.binding;
            if (sftpAuthBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                sftpAuthBinding2 = sftpAuthBinding5;
            }
            sftpAuthBinding2.customPathGroup.setVisibility(View.GONE);
            return;
        }
        if (Intrinsics.areEqual(path, "/~")) {
            SftpAuthBinding sftpAuthBinding6 = this.binding;
            if (sftpAuthBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding6 = null;
            }
            sftpAuthBinding6.pathType.setText(textArray[1], false);
            SftpAuthBinding sftpAuthBinding7 = this.binding;
            if (sftpAuthBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding7 = null;
            }
            sftpAuthBinding7.presetPathGroup.setVisibility(View.VISIBLE);
            SftpAuthBinding sftpAuthBinding8 = this.binding;
            if (sftpAuthBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                sftpAuthBinding2 = sftpAuthBinding8;
            }
            sftpAuthBinding2.customPathGroup.setVisibility(View.GONE);
            return;
        }
        SftpAuthBinding sftpAuthBinding9 = this.binding;
        if (sftpAuthBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding9 = null;
        }
        sftpAuthBinding9.pathType.setText(textArray[2], false);
        SftpAuthBinding sftpAuthBinding10 = this.binding;
        if (sftpAuthBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding10 = null;
        }
        sftpAuthBinding10.presetPathGroup.setVisibility(View.GONE);
        SftpAuthBinding sftpAuthBinding11 = this.binding;
        if (sftpAuthBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            sftpAuthBinding2 = sftpAuthBinding11;
        }
        sftpAuthBinding2.customPathGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the position of the auth method dropdown text in sftp_auth_methods, comparing each
     * entry with Intrinsics.areEqual. Text that matches no entry, such as an empty dropdown,
     * returns 0, which means password mode.
     */
    private final int getAuthMethodIndex() {
        CharSequence[] textArray = getResources().getTextArray(ArrayIds.sftp_auth_methods);
        Intrinsics.checkNotNullExpressionValue(textArray, "getTextArray(...)");
        SftpAuthBinding sftpAuthBinding = this.binding;
        if (sftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding = null;
        }
        String string = sftpAuthBinding.authMethod.getText().toString();
        int i = 0;
        for (CharSequence charSequence : textArray) {
            int i2 = i + 1;
            if (Intrinsics.areEqual(string, charSequence)) {
                return i;
            }
            i = i2;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so an AuthResult posted after this point is
        // not delivered to this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        this.authMode = getAuthMethodIndex();
        showAuthMethod(this.authMode);
        String string = savedInstanceState.getString("path");
        if (string == null) {
            return;
        }
        setPath(string);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, XJNLxOCyn.omcXR);
        super.onSaveInstanceState(outState);
        outState.putString("path", getSelectedPath());
    }

    /**
     * Matches the dropdown text against sftp_path_types by string content. The loop keeps the last
     * matching index and leaves 0 when nothing matches, so unmatched text resolves to "".
     */
    private final String getSelectedPath() {
        CharSequence sequence = null;
        SftpAuthBinding sftpAuthBinding = this.binding;
        if (sftpAuthBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding = null;
        }
        Editable text = sftpAuthBinding.pathType.getText();
        int i = 0;
        CharSequence[] textArray = getResources().getTextArray(ArrayIds.sftp_path_types);
        Intrinsics.checkNotNullExpressionValue(textArray, "getTextArray(...)");
        int i2 = 0;
        for (CharSequence charSequence : textArray) {
            int i3 = i2 + 1;
            if (Intrinsics.areEqual(text.toString(), charSequence.toString())) {
                i = i2;
            }
            i2 = i3;
        }
        // 0: empty path, 1: home directory, otherwise the custom path without trailing slashes
        if (i == 0) {
            return "";
        }
        if (i != 1) {
            SftpAuthBinding sftpAuthBinding3 = this.binding;
            if (sftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding3 = null;
            }
            Editable text2 = sftpAuthBinding3.path.getText();
            // The custom path is trimmed and then stripped of trailing slashes, e.g. "
            // /data/sync// " becomes "/data/sync" and "/" becomes "".
            if (text2 != null && (sequence = StringsKt.trim(text2)) != null) {
                sequence = StringsKt.trimEnd(sequence, '/');
            }
            return String.valueOf(sequence);
        }
        return "/~";
    }

    /**
     * Keeps authMode in step with the visible group: mode 0 shows the password group and hides the
     * key group, any other value does the reverse.
     */
    private final void showAuthMethod(int mode) {
        this.authMode = mode;
        SftpAuthBinding sftpAuthBinding = null;
        if (mode == 0) {
            SftpAuthBinding sftpAuthBinding2 = this.binding;
            if (sftpAuthBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                sftpAuthBinding2 = null;
            }
            sftpAuthBinding2.passwordGroup.setVisibility(View.VISIBLE);
            SftpAuthBinding sftpAuthBinding3 = this.binding;
            if (sftpAuthBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                sftpAuthBinding = sftpAuthBinding3;
            }
            sftpAuthBinding.privateKeyGroup.setVisibility(View.GONE);
            return;
        }
        SftpAuthBinding sftpAuthBinding4 = this.binding;
        if (sftpAuthBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            sftpAuthBinding4 = null;
        }
        sftpAuthBinding4.passwordGroup.setVisibility(View.GONE);
        SftpAuthBinding sftpAuthBinding5 = this.binding;
        if (sftpAuthBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            sftpAuthBinding = sftpAuthBinding5;
        }
        sftpAuthBinding.privateKeyGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Accessor used by the anonymous text watcher in onCreate to reach the binding.
     */
    private final SftpAuthBinding getBinding() {
        return binding;
    }
}
