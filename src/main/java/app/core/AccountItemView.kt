/*
 * Renders one remote account as a list row: the view inflates its bound layout into itself, and
 * bind() hands that layout an AccountRowModel. The model turns the account's credentials and quota
 * numbers into display text, and returns null for quota text while the account is disconnected.
 * When the account has no credentials, bind() also turns the disconnected message into a link that
 * opens AccountListActivity from whichever activity hosts the view.
 */
package app.core

import com.cylenex.autosync.util.ClickableText
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.settings.AccountListActivity
import kotlin.math.ceil

class AccountItemView(context: Context, parent: ViewGroup?) : LinearLayout(context) {
    lateinit var binding: AccountItemBinding

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with attachToRoot set to true makes the inflated layout a child of this
        // LinearLayout.
        binding = AccountItemBinding.inflate(inflater, this, true)
    }

    fun bind(account: RemoteAccount, highlighted: Boolean) {
        binding.model = AccountRowModel(account, highlighted)
        // Applies the new model to the views right away instead of waiting for the next frame.
        binding.executePendingBindings()

        // Make the disconnected message interactable
        if (!account.hasCredentials()) {
            // The link label goes in parentheses on a second line. Its href is only a placeholder,
            // because the click lambda below does the navigation.
            val linkText = String.format(
                "%s<br><a href=\"#\">(%s)</a>",
                context.getString(StringResources.accountDisconnected),
                context.getString(StringResources.manageAccountsLink)
            )
            ClickableText.setLinkText(binding.accountDisconnectedMessage, linkText) {
                try {
                    // The activity is looked up from this view at click time. If none is found,
                    // the click does nothing, and any failure is logged rather than thrown.
                    val activity = AppUtils.findActivity(this)
                    if (activity != null) {
                        activity.startActivity(
                            Intent(
                                activity,
                                AccountListActivity::class.java
                            )
                        )
                    }
                } catch (e: Exception) {
                    FileLogger.error("Unexpected exception", e)
                }
            }
        }
    }

    inner class AccountRowModel(private val account: RemoteAccount, val isHighlighted: Boolean) {
        fun getDisplayName(): String = account.displayName

        fun getEmail(): String = account.displayAccountName

        fun getAccountId(): String = account.baseUrl

        fun getPhotoUrl(): String = account.username

        fun isConnected(): Boolean = account.hasCredentials()

        /**
         * Returns null while disconnected. A total of zero or below shows the unavailable text
         * instead of a size.
         */
        fun getTotalQuotaText(): String? {
            if (!account.hasCredentials())
                return null

            return if (account.totalQuota > 0)
                AppUtils.formatSize(account.totalQuota)
            else
                context.getString(StringResources.quotaUnavailable)
        }

        /**
         * True for any nonzero total once the account is connected.
         */
        fun hasQuota(): Boolean = account.hasCredentials() && account.totalQuota != 0L

        fun getUsedQuotaText(): String? {
            if (!account.hasCredentials())
                return null

            return when {
                account.totalQuota <= 0 -> AppUtils.formatSize(account.usedQuota)
                else -> {
                    // The used percent is rounded up, so 1 used of 3 gives ceil(33.33) = 34.
                    val percent = ceil(account.usedQuota * 100.0 / account.totalQuota).toInt()
                    String.format("%s (%s%%)", AppUtils.formatSize(account.usedQuota), percent)
                }
            }
        }

        fun hasUsedQuota(): Boolean = account.hasCredentials() && account.usedQuota > 0

        fun getRemainingQuotaText(): String? {
            if (!account.hasCredentials())
                return null

            if (account.totalQuota <= 0)
                return context.getString(StringResources.quotaUnavailable)

            val remainingQuota = account.totalQuota - account.usedQuota
            // Subtracts the rounded-up used percent, so with 1 of 3 used this shows 66, and the
            // two figures add to 100.
            val remainingPercent = 100 - ceil(account.usedQuota * 100.0 / account.totalQuota).toInt()
            return String.format("%s (%s%%)", AppUtils.formatSize(remainingQuota), remainingPercent)
        }
    }
}
