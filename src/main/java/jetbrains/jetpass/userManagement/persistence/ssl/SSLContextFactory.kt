/*
 * A Spring bean whose sslContext stays null until startListen sets it to the JVM default
 * SSLContext.
 */
package jetbrains.jetpass.userManagement.persistence.ssl

import javax.net.ssl.SSLContext
import org.springframework.stereotype.Component

@Component
class SSLContextFactory {
    var sslContext: SSLContext? = null
        private set

    fun startListen() {
        sslContext = SSLContext.getDefault()
    }
}
