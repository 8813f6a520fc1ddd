/*
 * Shows a card listing the remote accounts under a title chosen from how many account factories
 * and accounts exist. The constructor inflates the layout and starts with no item views. refresh
 * fills the list and, on later calls, reuses the existing views whenever the account count is
 * unchanged.
 */
package com.cylenex.autosync.status

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.card.MaterialCardView
import app.core.AccountFactory
import app.core.AccountInfoBinding
import app.core.AccountItemView
import app.core.RemoteAccount
import app.core.StringResources
import app.core.StringTemplate

class AccountInfoView(context: Context, attrs: AttributeSet): MaterialCardView(context, attrs) {
    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        preventCornerOverlap = false

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated layout as this card's own child.
        binding = AccountInfoBinding.inflate(inflater, this, true)

        itemViews = ArrayList()
    }

    fun refresh() {
        if (AccountFactory.hasMultipleFactories()) {
            binding.accountTitle.setText(StringResources.label_accounts)
        } else {
            // Two or more accounts pick the plural label; one or zero pick the singular.
            val hasMultipleAccounts = RemoteAccount.count() > 1
            val targetAccount =
                if (hasMultipleAccounts) StringResources.label_cloud_accounts else StringResources.label_cloud_account

            binding.accountTitle.text = StringTemplate.from(this, targetAccount)
                .put("cloud_name", context.getString(StringResources.cloud_name))
                .format()
        }

        val accounts = RemoteAccount.getAccounts()
        val count = accounts.size

        // Rebuild the item views only when the number of accounts changed
        if (count != itemViews.size) {
            binding.itemsContainer.removeAllViews()
            itemViews.clear()

            for (i in 0 until count) {
                val itemView = AccountItemView(context, binding.itemsContainer)
                // Only the final index gets true, e.g. with 3 accounts only index 2.
                itemView.bind(accounts[i], i == count - 1)
                binding.itemsContainer.addView(itemView)
                itemViews.add(itemView)
            }
        } else {
            for (i in 0 until count) {
                // Same count: existing views are rebound in place, even if the accounts themselves
                // changed.
                itemViews[i].bind(accounts[i], i == count - 1)
            }
        }
    }

    /**
     * Declared without initializers, so the values assigned during init are not overwritten
     * afterwards.
     */
    private lateinit var binding: AccountInfoBinding

    private lateinit var itemViews: ArrayList<AccountItemView>
}
