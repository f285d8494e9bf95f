/*
 * Declares the JAX-RS path projects/{id}/icon through the byID sub-resource.
 */
package jetbrains.jetpass.rest.api

import javax.ws.rs.Path

@Path("projects")
interface ProjectDAOResource {
    @Path("{id}")
    fun byID(): ProjectDAOEntitySubresource

    interface ProjectDAOEntitySubresource {
        @Path("icon")
        fun getIcon()
    }
}
