package com.cylenex.autosync.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.core.AccountAddedEvent
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.settings.ConnectAccountActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * First-run setup: connects the first account, then ends setup and opens the main screen.
 */
class SetupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, ConnectAccountActivity::class.java), 101)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Leaving the connect screen without an account leaves setup unfinished.
        if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnected(event: AccountAddedEvent) {
        settings.setFirstTime(false)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
