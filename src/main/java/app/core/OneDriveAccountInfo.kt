/*
 * Copies fields out of the drive and quota objects once, at construction. Without an owner user,
 * userId and userName are null; isBusiness is true only for the exact driveType "business".
 */
package app.core

/**
 * What a OneDrive account shows and stores about its user, read from the default drive and its
 * quota. A work or school drive ("business") is a Graph account.
 */
class OneDriveAccountInfo(val email: String, quotaInfo: QuotaInfo, driveInfo: DriveInfo, val msalAccountId: String?) {
    val userId: String? = driveInfo.ownerUser?.id
    val userName: String? = driveInfo.ownerUser?.displayName
    val totalQuota: Long? = quotaInfo.total
    val usedQuota: Long? = quotaInfo.used
    val isBusiness: Boolean = driveInfo.driveType == "business"
}
