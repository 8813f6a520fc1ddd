/*
 * Puts the app behind a fingerprint or passcode check. The fingerprint route is offered only when
 * SyncSettings enables it, and the passcode serves as the fallback. The view flipper shows the
 * fingerprint panel first and the passcode panel next, and every switch between them calls
 * showNext. Once the manager is initialized, fingerprint events arrive through the
 * FingerLockResultCallback methods: errors either flash a message in the status text or move the
 * user to passcode entry. Both routes finish by marking the unlock in AppLockGate and returning
 * RESULT_OK. onResume clears the stored unlock time, and so does any nonempty wrong passcode.
 */
package com.cylenex.autosync.applock;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.aitorvs.android.fingerlock.FingerLockManager;
import com.aitorvs.android.fingerlock.FingerLockResultCallback;
import com.cylenex.autosync.R;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.SyncSettings;
import app.core.SystemInfo;

import app.core.AppLockBinding;
import app.core.FileLogger;

public class AppLockActivity extends BaseActivity implements FingerLockResultCallback {
    private AppLockBinding binding;

    /**
     * Stays null when fingerprint unlock is off, which is why checkPasscode tests it for null
     * before using it.
     */
    private FingerLockManager fingerLockManager;
    /**
     * Set only when onFingerLockScanning receives generated as true.
     */
    private boolean usePasscode;
    /**
     * Read from the "cancelable" intent extra, with false as the default. When it is false, both
     * the up arrow and Back are withheld, so the screen can only be left by unlocking.
     */
    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (AppLockBinding) inflateAndSetContentView(R.layout.activity_app_lock);
        setTitle(SystemInfo.getInstance().getAppName());

        cancelable = getIntent().getBooleanExtra("cancelable", false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(cancelable);
        }

        // When fingerprint unlock is off, the fingerprint panel is hidden and the flipper moves
        // straight to the passcode panel, and fingerLockManager stays null.
        if (SyncSettings.getInstance().isFingerprintUnlockEnabled()) {
            fingerLockManager = com.aitorvs.android.fingerlock.FingerLock.initialize(this, "FingerLockAppKey");
        } else {
            binding.fingerprintPanel.setVisibility(View.GONE);
            binding.viewFlipper.showNext();
        }

        binding.passcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-checks the passcode, so a correct one unlocks as soon as it is
                // typed, without pressing OK.
                binding.passcodeError.setVisibility(View.INVISIBLE);
                checkPasscode();
            }
        });
        binding.passcode.setOnEditorActionListener((view, i, keyEvent) -> {
            return onEditorAction(view, i, keyEvent);
        });
    }

    @Override
    public void onBackPressed() {
        // When the screen is not cancelable, Back is swallowed by not calling super.
        if (cancelable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets AppLockGate's unlock time whenever this screen comes to the foreground, so only
        // an unlock completed here sets it again.
        AppLockGate.clearUnlockTime();
    }

    public void doUsePasscode(View view) {
        showPasscodeInput(null);
    }

    public void doOK(View view) {
        submitPasscode();
    }

    /**
     * Stops fingerprint listening, shows the optional message above the field, and then focuses
     * the field and opens the soft keyboard. showNext moves relative to the current panel, so this
     * expects the flipper to still be on the fingerprint panel.
     */
    private void showPasscodeInput(String message) {
        fingerLockManager.stop();
        if (message != null) {
            binding.passcodeMessage.setText(message);
            binding.passcodeMessage.setVisibility(View.VISIBLE);
        }
        binding.viewFlipper.showNext();
        binding.passcode.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.passcode, 0);
    }

    @Override
    public void onFingerLockReady() {
        // If start throws, fingerLockManager.recreateKey(this) is tried once. A second failure is only
        // logged, and the screen stays as it is.
        try {
            fingerLockManager.start();
        } catch (RuntimeException e) {
            FileLogger.error("Can't start FingerLockManager", e);
            try {
                fingerLockManager.recreateKey(this);
            } catch (RuntimeException e1) {
                FileLogger.error("Can't recreate key", e1);
            }
        }
    }

    @Override
    public void onFingerLockScanning(boolean generated) {
        // Switches to passcode entry and sets usePasscode, so a correct passcode later calls
        // fingerLockManager.recreateKey(this).
        if (generated) {
            usePasscode = true;
            fingerLockManager.stop();
            binding.passcodeMessage.setText(R.string.fingerprint_unlock_title_passcode);
            binding.passcodeMessage.setVisibility(View.VISIBLE);
            binding.viewFlipper.showNext();
        }
    }

    @Override
    public void onFingerLockError(int errorType, Exception e) {
        FileLogger.warn("AppLockActivity.onFingerLockError: errorType: {}, message: {}", errorType, e.getMessage());
        // Type 1 only flashes a not-recognized message. Types 0 and 2 switch to the passcode with
        // no message, 3 switches with an init-failed message, and 6 switches with the exception's
        // message. Type 5 flashes that message, and any other type is only logged.
        switch (errorType) {
            case 1:
                showError(getString(R.string.fingerprint_unlock_status_not_recognized));
                break;

            case 0:
            case 2:
                showPasscodeInput(null);
                break;

            case 3:
                showPasscodeInput(getString(R.string.fingerprint_unlock_error_init_failed));
                break;

            case 6:
                showPasscodeInput(e.getMessage());
                break;

            case 5:
                showError(e.getMessage());
                break;
        }
    }

    @Override
    public void onFingerLockAuthenticationSucceeded() {
        // Any pending status reset is cancelled so it cannot overwrite the success state. The
        // activity then finishes 500 ms later, after the success icon and text have been shown.
        fingerLockManager.stop();
        binding.fingerprintStatus.setText(R.string.fingerprint_unlock_status_success);
        binding.fingerprintStatus.setTextColor(Color.argb(255, 0, 150, 136)); // teal
        binding.fingerprintIcon.setImageResource(R.drawable.fingerprint_unlock_ok);
        binding.fingerprintStatus.removeCallbacks(resetStatusRunnable);
        binding.fingerprintStatus.postDelayed(() -> unlockAndFinish(), 500);
    }

    /**
     * Only the keyboard's Go action submits. Returning false for other actions leaves them to the
     * default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPasscode();
            return true;
        }
        return false;
    }

    /**
     * Restores the prompt text, the default icon and the theme's secondary text color after
     * showError. The TypedArray has to be recycled, which is why that happens in finally even if
     * reading the color fails.
     */
    Runnable resetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.textColorSecondary});
            try {
                binding.fingerprintStatus.setTextColor(a.getColor(0, 0));
            } finally {
                a.recycle();
            }
            binding.fingerprintStatus.setText(getResources().getString(R.string.fingerprint_unlock_status_prompt));
            binding.fingerprintIcon.setImageResource(R.drawable.fingerprint_unlock_default);
        }
    };


    /**
     * The fingerprint path ends here, while checkPasscode performs the same three steps inline for
     * the passcode path.
     */
    private void unlockAndFinish() {
        AppLockGate.markUnlocked();
        setResult(RESULT_OK);
        finish();
    }

    private void showError(String message) {
        binding.fingerprintStatus.setText(message);
        binding.fingerprintStatus.setTextColor(Color.argb(255, 244, 81, 30)); // deep orange
        binding.fingerprintIcon.setImageResource(R.drawable.fingerprint_unlock_not_recognized);

        // Removing the earlier callback first means each new error restarts the 1600 ms timer,
        // instead of an older reset cutting this message short.
        binding.fingerprintStatus.removeCallbacks(resetStatusRunnable);
        binding.fingerprintStatus.postDelayed(resetStatusRunnable, 1600);
    }

    private void submitPasscode() {
        // The error appears only on an explicit submit, whether from OK or Go. Typing alone never
        // shows it, because the text watcher only hides it.
        if (!checkPasscode()) {
            binding.passcodeError.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkPasscode() {
        // The input is trimmed, so surrounding spaces are ignored. An empty field returns false
        // without touching the unlock time.
        String passcode = binding.passcode.getText().toString().trim();
        if (passcode.isEmpty()) {
            return false;
        }

        if (SyncSettings.getInstance().checkPin(passcode)) {
            // After onFingerLockScanning has switched to the passcode with generated as true, a
            // correct passcode also recreates the fingerprint key.
            if (usePasscode && fingerLockManager != null) {
                fingerLockManager.recreateKey(this);
            }
            AppLockGate.markUnlocked();
            setResult(RESULT_OK);
            finish();
            return true;
        }

        // Every nonempty wrong value clears the unlock time again, including values that are only
        // partly typed.
        AppLockGate.clearUnlockTime();
        return false;
    }
}
