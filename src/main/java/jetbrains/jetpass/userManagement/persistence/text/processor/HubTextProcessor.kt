/*
 * A process-wide singleton reached through get, not a Spring bean. Its listening flag only ever
 * goes from false to true.
 */
package jetbrains.jetpass.userManagement.persistence.text.processor

class HubTextProcessor private constructor() {
    var listening = false
        private set

    fun startListen() {
        listening = true
    }

    companion object {
        private val instance = HubTextProcessor()

        fun get() = instance
    }
}
