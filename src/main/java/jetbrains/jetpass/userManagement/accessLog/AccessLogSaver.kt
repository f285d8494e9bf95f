/*
 * A JobProcessor bean whose flush drains its queue of lines, logging each one at info level until
 * poll returns null.
 */
package jetbrains.jetpass.userManagement.accessLog

import java.util.concurrent.ConcurrentLinkedQueue
import jetbrains.jetpass.userManagement.userJob.JobProcessor
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class AccessLogSaver : JobProcessor() {
    companion object : KLogging()

    private val entries = ConcurrentLinkedQueue<String>()

    fun flush() = generateSequence { entries.poll() }.forEach { logger.info { it } }
}
