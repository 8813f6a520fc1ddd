/*
 * Screen that collects SMB server, path, domain and credentials, tests them off the main thread
 * and hands them back to the calling activity. onCreate builds the form, fills it from a stored
 * ShareAccount when a currentAccountId extra is given, creates the connection and the AuthFlow,
 * and registers on the EventBus last. doConnectAccount validates the inputs into the five string
 * fields and queues connectToServer on the background executor, which posts a ConnectResult.
 * onAccountConnectEvent receives that result on the main thread and either returns the values with
 * RESULT_OK and finishes, or shows the error and restores the submit button.
 */
package com.cylenex.smb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.datastore.GiWt.lzVISyPOiULPdW;
import androidx.paging.ukMx.FmdA;

import com.hierynomus.smbj.utils.Rrlj.uzbGBlYSCkFZf;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.util.Iterator;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AppUtils;
import app.core.AuthFlow;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import app.core.FormBinding2;
import kotlin.jvm.internal.Intrinsics;
import app.core.BackgroundExecutor;
import app.core.RemoteAccount;
import app.core.SmbLoginHandler;
import app.core.ShareAccount;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import app.core.ViewIds;

public final class SmbAuthActivity extends BaseActivity {
  public static final Companion Companion = new Companion(null);

  /**
   * Set in onCreate; every access checks it and throws through
   * Intrinsics.throwUninitializedPropertyAccessException while it is null, so the null assignments
   * that follow those calls are never reached.
   */
  private FormBinding2 binding;
  /**
   * Created in onCreate from remoteAccount; doConnectAccount binds the submit button through it,
   * and the event handler reports success or failure to it.
   */
  private AuthFlow authenticator;
  /**
   * The stored ShareAccount whose id matches the currentAccountId extra, or a new ShareAccount
   * when there is no extra or no such account.
   */
  private ShareAccount remoteAccount;
  /**
   * Built by remoteAccount.createSettings() in onCreate and used only by connectToServer on the
   * worker thread.
   */
  private SmbConnection connection;
  /**
   * Button state returned by bindButton when an attempt starts; the failure path passes it back to
   * restoreButton.
   */
  private AuthFlow.ButtonState pendingAuth;

  /**
   * Written by doConnectAccount on the main thread before the task is queued; connectToServer
   * reads them on the worker thread, and on success they become the result extras under the same
   * key names.
   */
  private String server = "";
  private String path = "";
  private String domain = "";
  private String username = "";
  private String password = "";

  /**
   * Connects with the current field values, then posts a ConnectResult for success or for each
   * caught failure type; the result reaches onAccountConnectEvent on the main thread through the
   * EventBus.
   */
  private static final void connectToServer(final SmbAuthActivity activity) {
    try {
      // Lets the compiler accept the catch clauses below
      if (false) {
        throw (CantListSharesAuthRemoteException) null;
      }
      SmbConnection smbConnection = activity.connection;
      if (smbConnection == null) {
        Intrinsics.throwUninitializedPropertyAccessException(FmdA.CZsMQeZav);
        smbConnection = null;
      }

      smbConnection.connect(activity.server, activity.path, activity.username, activity.password, activity.domain);
      // Success goes through the defaulting constructor with mask 6 (bits 2 and 4), so the message
      // becomes null and authError becomes false.
      EventBus.getDefault().post(new ConnectResult(true, null, false, 6, null));
    } catch (final CantListSharesAuthRemoteException e) {
      EventBus.getDefault().post(new ConnectResult(false, e.getLocalizedMessage(), true));
    } catch (final AuthRemoteException e) {
      // Mask 4 keeps the exception's message but forces authError to false.
      EventBus.getDefault().post(new ConnectResult(false, e.getLocalizedMessage(), false, 4, null));
    } catch (final RemoteException e) {
      // Mask 6 again, with no message, so the handler falls back to the generic loginFailed text.
      EventBus.getDefault().post(new ConnectResult(false, null, false, 6, null));
    }
  }

  /**
   * Listener for the radio group. The first option hides nameLayout and emailLayout, whose inputs
   * doConnectAccount reads as username and password; the second shows them again. Any other id
   * changes nothing.
   */
  private static final void onAuthTypeChanged(final SmbAuthActivity activity, final RadioGroup group, final int checkedId) {
    if (checkedId == ViewIds.radioFirstId) {
        FormBinding2 binding = activity.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }

        View view = binding.nameLayout;
        Intrinsics.checkNotNullExpressionValue(view, "usernameInputLayout");
        view.setVisibility(View.GONE);

        binding = activity.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }

        View emailLayoutView = binding.emailLayout;
        Intrinsics.checkNotNullExpressionValue(emailLayoutView, "passwordInputLayout");
        emailLayoutView.setVisibility(View.GONE);
      }
      else if (checkedId == ViewIds.radioSecondId) {
        FormBinding2 binding = activity.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }

        View view = binding.nameLayout;
        Intrinsics.checkNotNullExpressionValue(view, "usernameInputLayout");
        view.setVisibility(View.VISIBLE);

        binding = activity.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }

        View emailLayoutView = binding.emailLayout;
        Intrinsics.checkNotNullExpressionValue(emailLayoutView, "passwordInputLayout");
        emailLayoutView.setVisibility(View.VISIBLE);
      }
  }

  /**
   * Submit handler. It trims server, path and domain from the form and stops on an empty server,
   * or on an empty username when the second option is checked. Otherwise it binds the submit
   * button, shows progress and queues connectToServer.
   */
  public final void doConnectAccount(View view) {
    FormBinding2 binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }

    // Server comes from confirmInput, path from passwordInput and domain from usernameInput; for
    // example, "  host " becomes "host". A null text goes through String.valueOf and becomes the
    // four-letter string "null".
    this.server = String.valueOf((binding.confirmInput.getText() != null) ? StringsKt.trim(binding.confirmInput.getText()) : null);

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    this.path = String.valueOf((binding.passwordInput.getText() != null) ? StringsKt.trim(binding.passwordInput.getText()) : null);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    this.domain = String.valueOf((binding.usernameInput.getText() != null) ? StringsKt.trim(binding.usernameInput.getText()) : null);

    // An empty server puts an error on confirmLayout and returns before any button or progress
    // change.
    if (Intrinsics.areEqual(this.server, "")) {
      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }

      binding.confirmLayout.setError(getString(StringResources.serverMissing));
      return;
    }

    boolean checked = binding.radioFirst.isChecked();

    // With the first option checked, username is set to the fixed value
    // uzbGBlYSCkFZf.NrdGtGZcApOrCtT and password to empty, ignoring whatever the name and password
    // inputs hold.
    if (checked)
    {
      this.username = uzbGBlYSCkFZf.NrdGtGZcApOrCtT;
      this.password = "";
    }
    else {
      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      // If neither option is checked, username and password keep the values stored by the previous
      // attempt; they start as empty strings.
      checked = binding.radioSecond.isChecked();

      if (checked) {
        binding = this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }

        // Username comes from nameInput, trimmed the same way as the other fields.
        this.username = String.valueOf((binding.nameInput.getText() != null)
            ? StringsKt.trim(binding.nameInput.getText())
            : null);

        binding = this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        // Password comes from emailInput and, unlike the other fields, is not trimmed, so its
        // spaces are sent as typed.
        this.password = String.valueOf((binding.emailInput.getText()));

        // Only the username is required; an empty password passes validation.
        if (Intrinsics.areEqual(this.username,"")) {
          binding = this.binding;
          if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
          }

          binding.nameLayout.setError(getString(StringResources.usernameMissing));

          return;
        }
      }
    }

    final AuthFlow authFlow = this.authenticator;
    if (authFlow == null) {
      Intrinsics.throwUninitializedPropertyAccessException("authenticator");
    }

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    // Saved so that the failure path in onAccountConnectEvent can restore the button.
    this.pendingAuth = authFlow.bindButton(binding.submitButton);

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.progressBar.setVisibility(View.VISIBLE);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    // Hides any earlier error message while the attempt runs.
    binding.subtitle.setVisibility(View.INVISIBLE);

    // The outcome comes back only as a ConnectResult event, never as a return value.
    BackgroundExecutor.instance.execute(() -> connectToServer(this));
  }

  /**
   * Delivered on the main thread, and only while this activity is registered, which is from the
   * end of onCreate until onDestroy.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onAccountConnectEvent(final SmbAuthActivity.ConnectResult event) {
    Intrinsics.checkNotNullParameter(event, "event");

    if (event.isSuccess()) {
      // log event
      AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
      // update auth status
      AuthFlow w = this.authenticator;
      if (w == null) {
        Intrinsics.throwUninitializedPropertyAccessException("authenticator");
        w = null;
      }
      w.onSuccess();
      // return result to parent activity
      Intent intent = new Intent().putExtra("server", this.server).putExtra("path", this.path)
          .putExtra("domain", this.domain).putExtra("username", this.username).putExtra("password", this.password);
      Intrinsics.checkNotNullExpressionValue(intent, lzVISyPOiULPdW.CdbDQZfjNEP);
      setResult(RESULT_OK, intent);
      finish();
      return;
    }
    // Failure path: it reports the failure to the AuthFlow, hides the progress bar, shows a
    // message and restores the button.
    AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);

    AuthFlow w = this.authenticator;
    if (w == null) {
      Intrinsics.throwUninitializedPropertyAccessException("authenticator");
      w = null;
    }
    w.onFailure();
    FormBinding2 binding;

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.progressBar.setVisibility(View.INVISIBLE);

    // A null message, for example from the generic RemoteException result, is replaced by the
    // loginFailed string.
    String message = event.getMessage();
    if (message == null) {
      message = getString(StringResources.loginFailed);
      Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
    }

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.subtitle.setText(message);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.subtitle.setVisibility(View.VISIBLE);

    // Only the share-list failure gets here. It replaces the passwordLayout hint with the share
    // hint and sets a share-required error; a later edit clears the error but not the hint.
    if (event.isAuthError()) {
      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      binding.passwordLayout.setHint(getString(StringResources.shareHint));

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      binding.passwordLayout.setError(getString(StringResources.shareRequired));
    }


    AuthFlow authFlow = this.authenticator;
    if (authFlow == null) {
      Intrinsics.throwUninitializedPropertyAccessException("authenticator");
      authFlow = null;
    }
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }

    // Resets the submit button from the state saved in doConnectAccount, so another attempt can be
    // made.
    authFlow.restoreButton(binding.submitButton, this.pendingAuth);
  }

  /**
   * Builds the form and wires the text watcher and the radio group. It then loads the account
   * named by the currentAccountId extra, or creates a new ShareAccount. Registering on the
   * event bus is the last step, so every field the handler reads is already set.
   */
  @Override
  protected void onCreate(Bundle startBundle) {
    super.onCreate(startBundle);
    // The window title is the app name; the form title below is built from a template with
    // cloud_name set to "SMB".
    setTitle(getSystemInfo().getAppName());

    FormBinding2 binding;
    binding = FormBinding2.inflate(getLayoutInflater());

    this.binding = binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    setContentView(binding.getRoot());
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    setSupportActionBar(binding.toolbar);


    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.title.setText(StringTemplate.from(this, StringResources.connectAccountTitle)
        .put("cloud_name", "SMB")
        .format());

    // Shared by all five inputs. Any edit hides the subtitle message and clears the errors on
    // confirmLayout, passwordLayout and nameLayout; emailLayout has no error to clear.
    TextWatcher smbTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        FormBinding2 binding;
        Intrinsics.checkNotNullParameter(s, "s");

        binding = SmbAuthActivity.this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.subtitle.setVisibility(View.INVISIBLE);

        binding = SmbAuthActivity.this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.confirmLayout.setError(null);

        binding = SmbAuthActivity.this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.passwordLayout.setError(null);

        binding = SmbAuthActivity.this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.nameLayout.setError(null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the parameter check runs before a change; all the work is in afterTextChanged.
        Intrinsics.checkNotNullParameter(s, "s");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the parameter check runs here.
        Intrinsics.checkNotNullParameter(s, "s");
      }
    };

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.confirmInput.addTextChangedListener(smbTextWatcher);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.passwordInput.addTextChangedListener(smbTextWatcher);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.usernameInput.addTextChangedListener(smbTextWatcher);

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.nameInput.addTextChangedListener(smbTextWatcher);
    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    binding.emailInput.addTextChangedListener(smbTextWatcher);

    binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding = null;
    }
    // Wires the option switch that shows or hides the username and password layouts.
    binding.radioGroup.setOnCheckedChangeListener((group, checkedId) -> onAuthTypeChanged(this, group, checkedId));

    Intent incoming = getIntent();
    // With no currentAccountId extra, the else branch uses a new ShareAccount and leaves the form
    // empty.
    String accountId = (incoming != null) ? incoming.getStringExtra("currentAccountId") : null;
    if (accountId != null) {

      // first account whose id matches the requested one
      Iterator<?> iterator = ((Iterable<?>) RemoteAccount.getAccounts()).iterator();
      Object modelRemoteAccount;
      // Walks the account list until getAccountId equals accountId; if the list runs out first,
      // the result is null.
      do {
        if (!iterator.hasNext()) {
          modelRemoteAccount = null;
          break;
        }
        modelRemoteAccount = iterator.next();
      } while (!Intrinsics.areEqual(((RemoteAccount) modelRemoteAccount).getAccountId(), accountId));
      // A match that is not a ShareAccount is treated like no match.
      this.remoteAccount = (modelRemoteAccount instanceof ShareAccount)
          ? (ShareAccount) modelRemoteAccount
          : null;

      // An id with no matching ShareAccount still reaches the filling code below, but with a new,
      // empty account.
      if (this.remoteAccount == null) {
        this.remoteAccount = new ShareAccount();
      }

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      TextView textView = binding.confirmInput;
      ShareAccount remoteAccount = this.remoteAccount;
      if (remoteAccount == null) {
        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        remoteAccount = null;
      }
      // Fills server, path, domain and username from the account; the password input is never
      // prefilled.
      textView.setText(remoteAccount.getServer());

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      textView = binding.passwordInput;
      remoteAccount = this.remoteAccount;
      if (remoteAccount == null) {
        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        remoteAccount = null;
      }
      textView.setText(remoteAccount.getPath());

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      textView = binding.usernameInput;
      remoteAccount = this.remoteAccount;
      if (remoteAccount == null) {
        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        remoteAccount = null;
      }
      textView.setText(remoteAccount.getDomain());

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      textView = binding.nameInput;
      remoteAccount = this.remoteAccount;
      if (remoteAccount == null) {
        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        remoteAccount = null;
      }
      textView.setText(remoteAccount.getUsername());

      remoteAccount = this.remoteAccount;
      if (remoteAccount == null) {
        Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
        remoteAccount = null;
      }
      // An account with a non-empty id locks the server, path and username inputs; domain and
      // password stay editable.
      if (!StringUtils.isEmpty(remoteAccount.getAccountId())) {
        binding = this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.confirmInput.setEnabled(false);
        binding = this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.passwordInput.setEnabled(false);
        binding = this.binding;
        if (binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          binding = null;
        }
        binding.nameInput.setEnabled(false);
      }
    } else {
      this.remoteAccount = new ShareAccount();
    }

    ShareAccount remoteAccount;
    remoteAccount = this.remoteAccount;
    if (remoteAccount == null) {
      Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
      remoteAccount = null;
    }

    // connection and authenticator both depend on the account chosen above, so they are created
    // only after remoteAccount is settled.
    this.connection = remoteAccount.createSettings();

    remoteAccount = this.remoteAccount;
    if (remoteAccount == null) {
      Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
      remoteAccount = null;
    }
    this.authenticator = new SmbLoginHandler(this, remoteAccount);

    remoteAccount = this.remoteAccount;
    if (remoteAccount == null) {
      Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
      remoteAccount = null;
    }

    // An anonymous account starts with the first option checked and the username and password
    // layouts hidden directly here. For other accounts this code leaves the radio group as it is.
    if (remoteAccount.isAnonymous()) {
      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      binding.radioGroup.check(ViewIds.radioFirstId);
      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      View view = binding.nameLayout;
      Intrinsics.checkNotNullExpressionValue(view, "usernameInputLayout");
      view.setVisibility(View.GONE);

      binding = this.binding;
      if (binding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding = null;
      }
      View passView = binding.emailLayout;
      Intrinsics.checkNotNullExpressionValue(passView, "passwordInputLayout");
      passView.setVisibility(View.GONE);
    }

    // Registered only after every field the handler reads has been set.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    // After unregistering, a result that arrives late is no longer delivered to this activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Immutable outcome posted by connectToServer: a success flag, an optional message to show, and
   * authError, which asks the form to mark the share field.
   */
  public static final class ConnectResult {
    private final boolean success;
    private final String message;
    private final boolean authError;

    public ConnectResult(boolean success, String message, boolean authError) {
      this.success = success;
      this.message = message;
      this.authError = authError;
    }

    /**
     * Defaulting constructor. Bit 2 of mask replaces message with null and bit 4 replaces
     * authError with false, so mask 6 gives (success, null, false) and mask 4 keeps the message.
     * The marker argument is ignored.
     */
    public ConnectResult(boolean success, String message, boolean authError, int mask, DefaultConstructorMarker marker) {
      this(success, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? false : authError);
    }

    public final String getMessage() {
      return this.message;
    }

    public final boolean isAuthError() {
      return this.authError;
    }

    public final boolean isSuccess() {
      return this.success;
    }
  }
}
