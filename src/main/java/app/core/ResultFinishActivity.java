/*
 * Finishes the activity when request code 231 returns anything but RESULT_OK, cancellation
 * included; any other result goes to BaseActivity's handling unchanged.
 */
package app.core;

import android.content.Intent;

import com.cylenex.autosync.app.BaseActivity;

public abstract class ResultFinishActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 231 && resultCode != RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
