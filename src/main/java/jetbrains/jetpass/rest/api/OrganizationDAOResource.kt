/*
 * Declares the JAX-RS path organizations/{id}/icon, reached through the byID sub-resource locator.
 */
package jetbrains.jetpass.rest.api

import javax.ws.rs.Path

@Path("organizations")
interface OrganizationDAOResource {
    @Path("{id}")
    fun byID(): OrganizationDAOEntitySubresource

    interface OrganizationDAOEntitySubresource {
        @Path("icon")
        fun getIcon()
    }
}
