/*
 * Declares only the JAX-RS path verify/{code}, with no request handling.
 */
package jetbrains.hub.server.verify

import javax.ws.rs.Path

@Path("verify")
interface VerifyContactResource {
    @Path("{code}")
    fun getCode()
}
