/*
 * Copies the email, display name and quota out of a Drive about reply; missing user data stays
 * null and missing usage counts as zero.
 */
package com.cylenex.drive

import com.google.api.services.drive.model.About

/**
 * The signed-in user and storage quota from a Drive "about" reply. Drive gives no limit for
 * unlimited storage; that is kept as -1, so the account still counts as signed in.
 */
class QuotaInfo(about: About) {
    val email: String? = about.user?.emailAddress
    val name: String? = about.user?.displayName
    val totalQuota: Long = about.storageQuota?.limit ?: -1L
    val usedQuota: Long = about.storageQuota?.usage ?: 0L
}
