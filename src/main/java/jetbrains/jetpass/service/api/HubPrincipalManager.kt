/*
 * Sets a thread-local principal to "root" for the block and then restores the earlier value, even
 * when the block throws, so nested calls unwind.
 */
package jetbrains.jetpass.service.api

import org.springframework.stereotype.Component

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
