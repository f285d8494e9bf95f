/*
 * A user entity keyed by its id, storing only a gravatar e-mail.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.jetpass.api.authority.User

class XdUser(override val id: String) : XdEntity("XdUser", id), User {
    var gravatarEmail: String? by this
}
