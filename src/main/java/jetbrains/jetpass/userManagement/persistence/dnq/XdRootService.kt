/*
 * The single root-service entity, with id "root". Its home and base URLs are stored, while its URI
 * patterns are fixed constants.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

class XdRootService : XdEntity("XdRootService", "root") {
    var homeUrl: String? by this
    var baseUrl: String? by this
    val userUriPattern: String? = "users/:id"
    val groupUriPattern: String? = "groups/:id"

    companion object {
        @JvmField
        val instance = XdRootService()

        fun getInstance() = instance
    }
}
