/*
 * Builds Gravatar URLs from a hash of an e-mail address, and reads or clears a user's stored
 * gravatar e-mail inside a store transaction.
 */
package jetbrains.hub.server

import java.security.MessageDigest
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser

fun emailAvatarRedirectUrl(email: String, size: Int?, devicePixelRatio: Double?): String {
    val hash = MessageDigest.getInstance("MD5").digest(email.trim().lowercase().toByteArray())
    // The size is multiplied by the pixel ratio and truncated, so 33 at 1.5 gives s=49. A null
    // size adds no query at all.
    val sizeQuery = size?.let { "?s=" + (it * (devicePixelRatio ?: 1.0)).toInt() }.orEmpty()
    return "https://www.gravatar.com/avatar/" + hash.joinToString("") { "%02x".format(it) } + sizeQuery
}

fun removeEmptyGravatar(userId: String) = legacyTransactional {
    XdUser(userId).run { if (gravatarEmail?.isBlank() == true) gravatarEmail = null }
}

fun userAvatarInfo(userId: String, size: Int?, devicePixelRatio: Double?) = legacyTransactional {
    XdUser(userId).gravatarEmail?.let { UrlDAO.AvatarInfo(emailAvatarRedirectUrl(it, size, devicePixelRatio)) }
}
