/*
 * Declares the JAX-RS paths oauth2/interactive/invite/{code} and
 * oauth2/interactive/restore/{code}, each reached through a sub-resource property. It also adds a
 * UriBuilder helper that appends a member's @Path, found by reflection on the method name.
 */
package jetbrains.jetpass.oauth.interactive

import javax.ws.rs.Path
import javax.ws.rs.core.UriBuilder
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

@Path("oauth2/interactive")
interface Oauth2InteractiveResource {
    @get:Path("invite")
    val invite: InviteSubresource

    @get:Path("restore")
    val restore: RestorePasswordSubresource
}

interface InviteSubresource {
    @Path("{code}")
    fun checkCodeAndRedirect()
}

interface RestorePasswordSubresource {
    @Path("{code}")
    fun checkCodeAndRedirect()
}

/** Appends the @Path of [member], a method of [resource] or a sub-resource property, whose getter carries it. */
fun UriBuilder.path(resource: KClass<*>, member: KCallable<*>): UriBuilder =
    path(resource.java, if (member is KProperty<*>) "get" + member.name.replaceFirstChar { it.uppercase() } else member.name)
