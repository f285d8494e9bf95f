/*
 * Contract for building a user's profile URL. AvatarInfo wraps a single avatar URL.
 */
package jetbrains.jetpass.service.api

import jetbrains.jetpass.api.authority.User

interface UrlDAO {
    fun getUserProfileUrl(user: User?): String

    class AvatarInfo(val url: String)
}
