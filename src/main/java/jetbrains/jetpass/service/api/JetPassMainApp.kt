/*
 * Contract for the main app: version strings, the root-service entity, and init with a base URL.
 */
package jetbrains.jetpass.service.api

import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService

interface JetPassMainApp {
    val hubVersion: String
    val hubReleaseDate: String
    val defaultService: XdRootService

    fun init(baseUrl: String)
}
