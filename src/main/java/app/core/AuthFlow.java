/*
 * Gives every sign-in flow the same lifecycle. The host sets a Callback and calls launch, which
 * only forwards to the subclass's startLogin. It later passes the screen's result to handleResult,
 * whose default ignores the codes and calls checkLogin. Outcomes reach the host only through
 * onSuccess and onFailure, which do nothing while no Callback is set. bindButton and restoreButton
 * bracket a sign-in: the first records the button's text and enabled flag before disabling it, and
 * the second writes both back.
 */
package app.core;

import android.content.Intent;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;

import com.cylenex.autosync.app.BaseActivity;

/**
 * Base of the login flows that RemoteAccount.createLoginFlow returns. The hosting activity sets a
 * Callback, calls launch with its activity-result launcher, and hands the result back through
 * handleResult. A subclass starts its sign-in screen in startLogin, reads the outcome in
 * handleResult or checkLogin, and reports it with onSuccess or onFailure.
 */
public abstract class AuthFlow {

    /**
     * EventBus event: a sign-in error to show to the user.
     */
    public static final class ErrorMessage {
        private final String message;

        public ErrorMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class Callback {
        /**
         * Both methods are empty, so a host overrides only the outcome it cares about.
         */
        public void onConnectSuccess() {
        }

        public void onConnectFailed() {
        }
    }

    /**
     * What bindButton changed on a button, so that restoreButton can put it back.
     */
    public static final class ButtonState {
        private final CharSequence text;
        private final boolean enabled;

        public ButtonState(CharSequence text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        public CharSequence getText() {
            return text;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final BaseActivity activity;
    /**
     * Null until setCallback is called; replacing it during a sign-in sends the later outcome to
     * the new callback.
     */
    private Callback callback;

    protected AuthFlow(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void launch(ActivityResultLauncher<Intent> launcher) {
        startLogin(launcher);
    }

    public abstract void startLogin(ActivityResultLauncher<Intent> launcher);

    /**
     * Result of the screen started by startLogin. Flows whose screen returns no data read the
     * outcome in checkLogin.
     */
    public void handleResult(int resultCode, Intent data) {
        // The default ignores resultCode and data; BoxAuthFlow overrides this method to read them
        // instead.
        checkLogin();
    }

    public void checkLogin() {
    }

    /**
     * For flows that get their result through the activity's onActivityResult. True when the
     * result was theirs.
     */
    public boolean consumeActivityResult(int requestCode, int resultCode, Intent data) {
        // The default is false, so a flow that doesn't override this method claims no result.
        return false;
    }

    /**
     * Called each time the hosting activity comes back to the foreground.
     */
    public void resume() {
    }

    public void onSuccess() {
        if (callback != null) {
            callback.onConnectSuccess();
        }
    }

    public void onFailure() {
        if (callback != null) {
            callback.onConnectFailed();
        }
    }

    /**
     * Disables the button while the sign-in runs.
     */
    public ButtonState bindButton(Button button) {
        // The text is recorded even though only the enabled flag changes here, so restoreButton
        // also undoes any text change made while the sign-in runs.
        ButtonState state = new ButtonState(button.getText(), button.isEnabled());
        button.setEnabled(false);
        return state;
    }

    public void restoreButton(Button button, ButtonState state) {
        // A null button or state is a no-op, so a host that never called bindButton can still call
        // this.
        if (button != null && state != null) {
            button.setText(state.getText());
            button.setEnabled(state.isEnabled());
        }
    }
}
