/*
 * A JAX-RS filter that stores the request context in a thread-local when a request arrives and
 * removes it when the response leaves. Code on the same thread reads it through
 * currentRequestContext in between.
 */
package jetbrains.jetpass.rest.common

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.ext.Provider

@Provider
class RequestContainerFilter : ContainerRequestFilter, ContainerResponseFilter {
    override fun filter(requestContext: ContainerRequestContext) = current.set(requestContext)

    override fun filter(requestContext: ContainerRequestContext, responseContext: ContainerResponseContext) =
        current.remove()

    companion object {
        private val current = ThreadLocal<ContainerRequestContext>()

        // Read this only between the two filter calls on the same thread. Otherwise the
        // thread-local is empty and Kotlin's null check on the non-null type throws.
        val currentRequestContext: ContainerRequestContext
            get() = current.get()
    }
}
