/*
 * Builds the URLs handed out for users, groups, avatars, project and organization icons, contact
 * verification, invitations and password restore. Avatar and icon links start from the base URI
 * builder of the current request context, so they can only be built while a request is being
 * served. Profile and group URLs join the default base URL with the services' configured URI
 * patterns. Verification, invite and restore links start from a server base URL followed by
 * "api/rest". Avatar lookups and empty-gravatar cleanup run as root through the principal manager.
 */
package jetbrains.hub.server

import java.net.URI
import javax.inject.Inject
import javax.ws.rs.core.UriBuilder

import jetbrains.hub.server.verify.VerifyContactResource
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.oauth.interactive.InviteSubresource
import jetbrains.jetpass.oauth.interactive.Oauth2InteractiveResource
import jetbrains.jetpass.oauth.interactive.RestorePasswordSubresource
import jetbrains.jetpass.oauth.interactive.path
import jetbrains.jetpass.oauth2.server.q
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.service.bean.JetPassMainAppImpl
import jetbrains.jetpass.spring.LocalScope
import jetbrains.jetpass.rest.api.OrganizationDAOResource
import jetbrains.jetpass.rest.api.ProjectDAOResource
import jetbrains.jetpass.rest.api.avatar.AvatarResource
import jetbrains.jetpass.rest.common.RequestContainerFilter
import jetbrains.jetpass.userManagement.persistence.UriConcatenator
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService

import kotlin.reflect.KProperty1

import mu.KLogging

import org.springframework.stereotype.Component

/**
 * Registered as the Spring component "urlDAO"; its public methods are open, so they can be
 * overridden.
 */
@LocalScope
@Component("urlDAO")
open class HubUrlDAO @Inject constructor(val jetPass: JetPassMainApp,
                                    val hubPrincipalManager: HubPrincipalManager) : UrlDAO {
    companion object : KLogging()

    private fun getDefaultBaseURL(): String? {
        return jetbrains.jetpass.webr.getDefaultBaseURL()?.toString()
    }

    override fun getUserProfileUrl(user: User?): String {
        // With no configured pattern the result is an empty string; a null user stands for "me",
        // so a pattern "users/:id" becomes "users/me".
        val userUriPattern = jetPass.defaultService.userUriPattern ?: return ""
        val userId = user?.id ?: "me"
        val userURI = userUriPattern.replace(":id", userId)
        return UriConcatenator.concat(getDefaultBaseURL(), userURI).toASCIIString() ?: ""
    }

    open fun getDefaultAvatar(name: String, size: Int?, devicePixelRatio: Double?): URI {
        // Values are gathered in the same order as their template placeholders, because build()
        // fills templates positionally; name "ann", no size and dpr 2.0 give [ann, 2.0] for
        // ?username={name}&dpr={dpr}.
        val parameters = ArrayList<Any>(3)
        // Reads the per-request context, so this fails outside a request.
        var b = RequestContainerFilter.currentRequestContext.uriInfo.baseUriBuilder.path(AvatarResource::class.java).path(AvatarResource::class.java, "getDefaultAvatar")
        // An empty name leaves out the username parameter altogether.
        if (name.isNotEmpty()) {
            parameters.add(name)
            b = b.queryParam("username", "{name}")
        }
        if (size != null) {
            parameters.add(size)
            b = b.queryParam("size", "{size}")
        }
        if (devicePixelRatio != null) {
            parameters.add(devicePixelRatio)
            b = b.queryParam("dpr", "{dpr}")
        }
        return b.build(*parameters.toTypedArray())
    }

    open fun getEmailAvatar(email: String, size: Int?, devicePixelRatio: Double?): URI {
        // The redirect URL is resolved inside legacyTransactional; the URI constructor throws
        // URISyntaxException if the resulting string is malformed.
        val avatarRedirectUrl: String = legacyTransactional {
            emailAvatarRedirectUrl(email, size, devicePixelRatio)
        }
        return URI(avatarRedirectUrl)
    }

    open fun getUserAvatarLink(userId: String, etag: String?, size: Int?, devicePixelRatio: Double?): String {
        // The user id fills the path template of getUserAvatar through build(userId); any null
        // size, dpr or etag is left out of the query.
        return RequestContainerFilter.currentRequestContext.uriInfo.baseUriBuilder
                .path(AvatarResource::class.java)
                .path(AvatarResource::class.java, "getUserAvatar")
                .queryParamUnlessNull("size", size)
                .queryParamUnlessNull("dpr", devicePixelRatio)
                .queryParamUnlessNull("etag", etag)
                .build(userId)
                .toASCIIString()
    }

    /**
     * takeIf turns a false requireDefault into null, so the query carries "default=true" only when
     * it is set and never "default=false".
     */
    open fun getProjectIconLink(projectId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean): String {
        return RequestContainerFilter.currentRequestContext.uriInfo.baseUriBuilder
                .path(ProjectDAOResource::class.java)
                .path(ProjectDAOResource::class.java, "byID")
                .path(ProjectDAOResource.ProjectDAOEntitySubresource::class.java, "getIcon")
                .queryParamUnlessNull("size", size)
                .queryParamUnlessNull("dpr", devicePixelRatio)
                .queryParamUnlessNull("default", requireDefault.takeIf{ it })
                .queryParamUnlessNull("etag", etag)
                .build(projectId)
                .toASCIIString()
    }

    /**
     * Same construction as the project icon link, but under the organization resource and its
     * entity subresource.
     */
    open fun getOrganizationIconLink(organizationId: String, etag: String?, size: Int?, devicePixelRatio: Double?, requireDefault: Boolean): String {
        return RequestContainerFilter.currentRequestContext.uriInfo.baseUriBuilder
                .path(OrganizationDAOResource::class.java)
                .path(OrganizationDAOResource::class.java, "byID")
                .path(OrganizationDAOResource.OrganizationDAOEntitySubresource::class.java, "getIcon")
                .queryParamUnlessNull("size", size)
                .queryParamUnlessNull("dpr", devicePixelRatio)
                .queryParamUnlessNull("default", requireDefault.takeIf{ it })
                .queryParamUnlessNull("etag", etag)
                .build(organizationId)
                .toASCIIString()
    }

    /**
     * Non-null values are passed as their toString form, e.g. a dpr of 1.5 gives "dpr=1.5"; a null
     * value returns the builder unchanged.
     */
    private fun UriBuilder.queryParamUnlessNull(name: String, value: Any?) : UriBuilder {
        return if (value != null) {
            queryParam(name, value.toString())
        } else this
    }

    open fun getInfo(userId: String, size: Int?, devicePixelRatio: Double?): UrlDAO.AvatarInfo? {
        // The empty-gravatar check runs before the info is read, so the returned info already
        // reflects any removal.
        checkGravatarAndRemoveIfEmpty(userId)
        return hubPrincipalManager.runAsRoot {
            userAvatarInfo(userId, size, devicePixelRatio)
        }
    }

    private fun checkGravatarAndRemoveIfEmpty(userId: String) {
        hubPrincipalManager.runAsRoot {
            removeEmptyGravatar(userId)
        }
    }

    open fun getServiceRelativeUserGroupUri(groupId: String?): String? {
        // Falls back to the main service's pattern only when the default service has none and
        // jetPass is a JetPassMainAppImpl.
        val groupUriPattern = jetPass.defaultService.groupUriPattern ?: (jetPass as? JetPassMainAppImpl)?.jetPassService?.groupUriPattern
        // A null group id becomes an empty string, so "groups/:id" turns into "groups/".
        return groupUriPattern?.replace(":id", groupId ?: "")
    }

    open fun getUserGroupUrl(group: UserGroup?): String {
        val groupURI = getServiceRelativeUserGroupUri(group?.id)
        // Returns an empty string when no group pattern is configured.
        return if (groupURI == null) "" else UriConcatenator.concat(getDefaultBaseURL(), groupURI).toASCIIString()
    }

    open fun getServerBaseUrl(): String {
        // Unlike getDefaultBaseURL, this throws NullPointerException through !! when no default
        // base URL is set.
        return jetbrains.jetpass.webr.getDefaultBaseURL()!!.toString()
    }

    open fun getVerifyContactURL(code: String): URI {
        // The verification code fills the path template of VerifyContactResource.getCode.
        return createApiRestUriBuilder()
                .path(VerifyContactResource::class.java)
                .path(VerifyContactResource::class, VerifyContactResource::getCode)
                .build(code)
    }

    open fun getInviteUri(code: String, serviceId: String, userId: String, baseUrl: String?): URI {
        // A null baseUrl falls back to the server base URL; the invite code fills the path
        // template, while client_id and userId go in the query.
        return createApiRestUriBuilder(baseUrl)
                .oauth2InteractivePath(Oauth2InteractiveResource::invite)
                .path(InviteSubresource::class, InviteSubresource::checkCodeAndRedirect)
                .q("client_id", serviceId)
                .q("userId", userId)
                .build(code)
    }

    open fun getPasswordRestoreUri(code: String): URI {
        // Built from the root service's base URL rather than the server default.
        return createApiRestUriBuilder(XdRootService.instance.baseUrl)
                .oauth2InteractivePath(Oauth2InteractiveResource::restore)
                .path(RestorePasswordSubresource::class, RestorePasswordSubresource::checkCodeAndRedirect)
                .build(code)
    }

    private fun createApiRestUriBuilder(baseUrl: String? = null): UriBuilder {
        val hubBaseUrl = URI.create(baseUrl ?: getServerBaseUrl())
        return UriBuilder.fromUri(hubBaseUrl)
                .path("api")
                .path("rest")
    }

    // Appends the Oauth2InteractiveResource path followed by the sub-resource path of the given property
    private fun UriBuilder.oauth2InteractivePath(property: KProperty1<Oauth2InteractiveResource, *>): UriBuilder {
        return this.path(Oauth2InteractiveResource::class.java).path(Oauth2InteractiveResource::class, property)
    }
}
