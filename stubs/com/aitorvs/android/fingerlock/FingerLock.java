// Stand-in for FingerLock's com.aitorvs.android.fingerlock.FingerLock (FingerLock is not served by a
// registry): fingerprint unlock through androidx.biometric's BiometricPrompt with a keystore key that
// new fingerprints invalidate. Without fingerprint hardware it reports FINGERPRINT_NOT_SUPPORTED.
package com.aitorvs.android.fingerlock;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class FingerLock extends BiometricPrompt.AuthenticationCallback
        implements FingerLockManager, DefaultLifecycleObserver {

    public static final int FINGERPRINT_NOT_SUPPORTED = 0;
    public static final int FINGERPRINT_NOT_RECOGNIZED = 1;
    public static final int FINGERPRINT_PERMISSION_DENIED = 2;
    public static final int FINGERPRINT_REGISTRATION_NEEDED = 3;
    public static final int FINGERPRINT_UNRECOVERABLE_ERROR = 6;

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private final AppCompatActivity activity;
    private final String keyName;
    private final BiometricPrompt prompt;
    private FingerLockResultCallback callback;
    private boolean scanning;

    private FingerLock(AppCompatActivity activity, String keyName) {
        this.activity = activity;
        this.keyName = keyName;
        this.callback = (FingerLockResultCallback) activity;
        this.prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), this);
        activity.getLifecycle().addObserver(this);
    }

    /** The activity must implement FingerLockResultCallback; it hears onFingerLockReady on resume. */
    public static FingerLockManager initialize(@NonNull AppCompatActivity activity, @NonNull String keyName) {
        return new FingerLock(activity, keyName);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        int status = BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (status == BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onFingerLockReady();
        } else if (status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            callback.onFingerLockError(FINGERPRINT_REGISTRATION_NEEDED, new Exception("No fingerprint registered"));
        } else {
            callback.onFingerLockError(FINGERPRINT_NOT_SUPPORTED, new Exception("Fingerprint authentication not available"));
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stop();
    }

    @Override
    public void start() {
        Cipher cipher;
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            if (key == null) {
                key = createKey();
            }
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            callback.onFingerLockScanning(true);
            return;
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new RuntimeException(e);
        }
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getTitle())
                .setNegativeButtonText(activity.getString(android.R.string.cancel))
                .build();
        scanning = true;
        prompt.authenticate(info, new BiometricPrompt.CryptoObject(cipher));
        callback.onFingerLockScanning(false);
    }

    @Override
    public void stop() {
        // Errors of a scan this stop cancels are not reported.
        if (scanning) {
            scanning = false;
            prompt.cancelAuthentication();
        }
    }

    @Override
    public void recreateKey(FingerLockResultCallback listener) {
        callback = listener;
        try {
            createKey();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private SecretKey createKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                // new enrollments invalidate such a key by default
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        scanning = false;
        callback.onFingerLockAuthenticationSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFingerLockError(FINGERPRINT_NOT_RECOGNIZED, new Exception("Fingerprint not recognized"));
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        if (!scanning) {
            return;
        }
        scanning = false;
        // The user turning the prompt away is a refusal; other errors (lockout, hardware) end the scan.
        boolean refused = errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                || errorCode == BiometricPrompt.ERROR_USER_CANCELED;
        callback.onFingerLockError(refused ? FINGERPRINT_PERMISSION_DENIED : FINGERPRINT_UNRECOVERABLE_ERROR,
                new Exception(errString.toString()));
    }
}
