/*
 * Picks the base URL for code running outside a request: the configured Hub URL, else
 * defaultBaseUrl, else a local-host address.
 */
package jetbrains.jetpass.webr

import java.net.InetAddress
import java.net.URI
import jetbrains.hub.server.feature.HubConfigurationParameters
import jetbrains.jetpass.spring.SpringUtils
import org.springframework.stereotype.Component

@Component
class HubHostToBaseConfiguration(private val hubConfig: HubConfigurationParameters) {
    var defaultBaseUrl: String? = null

    val baseUrlOutsideRequest: String?
        get() = hubConfig.hubBaseURL?.ifEmpty { null } ?: defaultBaseUrl
}

fun getDefaultBaseURL(): URI? {
    val configuration: HubHostToBaseConfiguration by SpringUtils.bean()
    return URI.create(configuration.baseUrlOutsideRequest ?: "http://${InetAddress.getLocalHost().hostName}/hub")
}
