// Stand-in for the Box Android SDK's OAuthActivity (the SDK is not served and Box's sign-in can't be
// had): a plain sign-in screen for a user of the local Box store (BoxLocalStore). A login seen for the
// first time is registered with the password typed; a wrong password refuses the sign-in. The result
// carries the tokens as extra "authinfo" (RESULT_OK) or the refusal (RESULT_CANCELED, extra "error").
package com.box.androidsdk.content.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;

public class OAuthActivity extends Activity {

    /**
     * loginViaBoxApp is ignored, and onCreate never reads the client id, secret or redirect URI
     * extras. The SDK uses them to offer sign-in through the Box app and for the OAuth exchange.
     */
    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, String redirectUrl, boolean loginViaBoxApp) {
        return new Intent(context, OAuthActivity.class).putExtra("client_id", clientId)
                .putExtra("client_secret", clientSecret).putExtra("redirect_uri", redirectUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText login = new EditText(this);
        login.setHint("Email");
        login.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText("Authorize");
        signIn.setOnClickListener(v -> signIn(login.getText().toString().trim(), password.getText().toString()));
        layout.addView(login);
        layout.addView(password);
        layout.addView(signIn);
        setContentView(layout);
    }

    void signIn(String login, String password) {
        try {
            BoxAuthentication.BoxAuthenticationInfo info = BoxLocalStore.of(this).signIn(login, password);
            setResult(RESULT_OK, new Intent().putExtra("authinfo", info));
        } catch (BoxException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("error", e.getMessage()));
        }
        finish();
    }
}
