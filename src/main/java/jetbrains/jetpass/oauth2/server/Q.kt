/*
 * A short alias for UriBuilder.queryParam with a single string value.
 */
package jetbrains.jetpass.oauth2.server

import javax.ws.rs.core.UriBuilder

fun UriBuilder.q(name: String, value: String): UriBuilder = queryParam(name, value)
