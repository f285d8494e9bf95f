/*
 * Minimal user and user-group contracts, each only a string id.
 */
package jetbrains.jetpass.api.authority

interface User {
    val id: String
}

interface UserGroup {
    val id: String
}
