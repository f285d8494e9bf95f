/*
 * Declares the JAX-RS paths avatar/default and avatar/{id}.
 */
package jetbrains.jetpass.rest.api.avatar

import javax.ws.rs.Path

@Path("avatar")
interface AvatarResource {
    @Path("default")
    fun getDefaultAvatar()

    @Path("{id}")
    fun getUserAvatar()
}
