/*
 * An integration test of the urlDAO bean. One server runs per class on a temporary directory with
 * base URL hub. Each test runs inside a simulated request with base URI rest, placed in
 * RequestContainerFilter's thread-local before the test and cleared after it. The expected values
 * show which links come from the request (rest) and which come from the configured or stored base
 * (hub).
 */
package jetbrains.hub.server

import java.io.File
import java.net.URI
import javax.ws.rs.core.Response
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.rest.common.RequestContainerFilter
import jetbrains.jetpass.server.main.start
import jetbrains.jetpass.server.main.stop
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.glassfish.jersey.server.ContainerResponse
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.springframework.context.annotation.AnnotationConfigApplicationContext

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HubUrlDAOTest {
    private val hub = "https://hub.example.com/hub"
    private val rest = "http://localhost:8080/hub/api/rest/"
    private val gravatar = "https://www.gravatar.com/avatar/d4c74594d841139328695756648b6bd6"
    private lateinit var server: AnnotationConfigApplicationContext
    private lateinit var urlDAO: HubUrlDAO
    private val filter = RequestContainerFilter()
    /**
     * A GET of users/me whose base URI is rest, the prefix of every request-relative expectation
     * below.
     */
    private val request = ContainerRequest(URI(rest), URI(rest + "users/me"), "GET", null, MapPropertiesDelegate(), null)

    @BeforeAll
    fun startServer(@TempDir data: File) {
        server = start(hub, data)
        // The bean is looked up by name, so the HubUrlDAO component must be registered as urlDAO.
        urlDAO = server.getBean("urlDAO") as HubUrlDAO
    }

    @AfterAll
    fun stopServer() = stop(server)

    /**
     * Makes the same request current on this thread for every test.
     */
    @BeforeEach
    fun requestStarts() = filter.filter(request)

    /**
     * Removes the thread-local so no request leaks into the next test.
     */
    @AfterEach
    fun requestEnds() = filter.filter(request, ContainerResponse(request, Response.ok().build()))

    private fun group(id: String) = object : UserGroup {
        override val id = id
    }

    @Test
    fun getUserProfileUrl() {
        // Profile URLs use the configured base hub rather than the request. A null user gives
        // users/me.
        assertEquals("$hub/users/u1", urlDAO.getUserProfileUrl(XdUser("u1")))
        assertEquals("$hub/users/me", urlDAO.getUserProfileUrl(null))
    }

    @Test
    fun getDefaultAvatar() {
        // Default-avatar links are built from the request. The space in the name is encoded as
        // "+", and an empty name or a null size drops its parameter while dpr is kept.
        assertEquals(URI("${rest}avatar/default?username=John+Doe&size=32&dpr=2.0"), urlDAO.getDefaultAvatar("John Doe", 32, 2.0))
        assertEquals(URI("${rest}avatar/default?dpr=1.5"), urlDAO.getDefaultAvatar("", null, 1.5))
    }

    @Test
    fun getEmailAvatar() {
        // Size 32 at ratio 2.0 gives s=64, and the padded mixed-case address hashes like the plain
        // one.
        assertEquals(URI("$gravatar?s=64"), urlDAO.getEmailAvatar(" John@Example.com ", 32, 2.0))
        // Without a size there is no query, even though a ratio is given.
        assertEquals(URI(gravatar), urlDAO.getEmailAvatar("john@example.com", null, 2.0))
    }

    /**
     * Parameters come in the order size then etag, and the null dpr is left out.
     */
    @Test
    fun getUserAvatarLink() = assertEquals("${rest}avatar/u1?size=32&etag=e1", urlDAO.getUserAvatarLink("u1", "e1", 32, null))

    @Test
    fun `getProjectIconLink and getOrganizationIconLink`() {
        // Parameters come in the order size, dpr, default, while nulls and default=false are
        // omitted.
        assertEquals("${rest}projects/p1/icon?size=16&dpr=1.5&default=true", urlDAO.getProjectIconLink("p1", null, 16, 1.5, true))
        assertEquals("${rest}organizations/o1/icon?etag=e1", urlDAO.getOrganizationIconLink("o1", "e1", null, null, false))
    }

    @Test
    fun getInfo() {
        // Both e-mails are committed in one transaction before getInfo reads them, and u3 gets a
        // blank one.
        legacyTransactional {
            XdUser("u2").gravatarEmail = "john@example.com"
            XdUser("u3").gravatarEmail = " "
        }
        // Size 32 at ratio 1.5 gives s=48.
        assertEquals("$gravatar?s=48", urlDAO.getInfo("u2", 32, 1.5)?.url)
        // A blank e-mail yields no avatar info, and the next line shows that the blank value is
        // also removed from the store.
        assertNull(urlDAO.getInfo("u3", 32, 1.5))
        assertNull(XdUser("u3").gravatarEmail)
    }

    @Test
    fun `getServiceRelativeUserGroupUri and getUserGroupUrl`() {
        // A null group leaves the id empty in the pattern groups/:id.
        assertEquals("groups/", urlDAO.getServiceRelativeUserGroupUri(null))
        assertEquals("$hub/groups/g1", urlDAO.getUserGroupUrl(group("g1")))
        assertEquals("$hub/groups/", urlDAO.getUserGroupUrl(null))
    }

    /**
     * The configured base URL is returned unchanged.
     */
    @Test
    fun getServerBaseUrl() = assertEquals(hub, urlDAO.getServerBaseUrl())

    /**
     * Verify links sit under api/rest of the configured base hub, not under the request's base
     * URI.
     */
    @Test
    fun getVerifyContactURL() = assertEquals(URI("$hub/api/rest/verify/c0de"), urlDAO.getVerifyContactURL("c0de"))

    @Test
    fun getInviteUri() {
        val invite = "/api/rest/oauth2/interactive/invite/c1?client_id=svc&userId=u1"
        // With no base given the configured hub is used, and a given base replaces it.
        assertEquals(URI(hub + invite), urlDAO.getInviteUri("c1", "svc", "u1", null))
        assertEquals(URI("https://other.example.com/hub$invite"), urlDAO.getInviteUri("c1", "svc", "u1", "https://other.example.com/hub"))
    }

    @Test
    fun getPasswordRestoreUri() {
        // Restore links follow the stored baseUrl, not the configured one. This write stays in the
        // shared server for the tests that run after it.
        legacyTransactional { XdRootService.instance.baseUrl = "https://stored.example.com/hub" }
        assertEquals(URI("https://stored.example.com/hub/api/rest/oauth2/interactive/restore/r1"), urlDAO.getPasswordRestoreUri("r1"))
    }
}
