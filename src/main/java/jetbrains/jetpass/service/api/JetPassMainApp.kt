package jetbrains.jetpass.service.api

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import org.springframework.stereotype.Component

interface JetPassMainApp {
    val hubVersion: String
    val hubReleaseDate: String
    val defaultService: XdRootService

    fun init(baseUrl: String)
}

interface UrlDAO {
    fun getUserProfileUrl(user: User?): String

    class AvatarInfo(val url: String)
}

@Component
class HubPrincipalManager {
    private val principal = ThreadLocal<String?>()

    fun <T> runAsRoot(block: () -> T): T {
        val previous = principal.get()
        principal.set("root")
        try {
            return block()
        } finally {
            principal.set(previous)
        }
    }
}
