/*
 * A Spring implementation of JetPassMainApp with fixed version strings. init stores one URL as
 * both the home URL and the base URL of the single XdRootService, in one transaction, and logs it.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class JetPassMainAppImpl : JetPassMainApp {
    companion object : KLogging()

    override val hubVersion = "1.0-SNAPSHOT"
    override val hubReleaseDate = "unreleased"
    val jetPassService = XdRootService.instance
    override val defaultService get() = jetPassService

    override fun init(baseUrl: String) = legacyTransactional {
        jetPassService.homeUrl = baseUrl
        jetPassService.baseUrl = baseUrl
        logger.info { "Hub application is initialized at $baseUrl" }
    }
}
