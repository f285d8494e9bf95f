/*
 * A Spring bean whose started flag records whether start has been called.
 */
package jetbrains.hub.server.plugins

import org.springframework.stereotype.Component

@Component
class AppLifecycleListeners {
    var started = false
        private set

    fun start() {
        started = true
    }
}
