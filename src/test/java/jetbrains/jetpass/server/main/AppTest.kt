/*
 * Starts and stops the whole server on a temporary data directory. It checks what start switches
 * on, how the home URL is chosen when none is given, and that pending changes survive a restart as
 * numbered events.
 */
package jetbrains.jetpass.server.main

import java.io.File
import java.net.InetAddress
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.hub.server.plugins.AppLifecycleListeners
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent
import jetbrains.jetpass.userManagement.persistence.ssl.SSLContextFactory
import jetbrains.jetpass.userManagement.persistence.text.processor.HubTextProcessor
import jetbrains.jetpass.userManagement.userJob.JobProcessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AppTest {
    @TempDir
    lateinit var data: File

    /**
     * The context is always stopped, even when check fails, so one test can start several servers
     * in a row.
     */
    private fun serve(baseUrl: String?, check: () -> Unit = {}) {
        val context = start(baseUrl, data)
        try {
            check()
        } finally {
            stop(context)
        }
    }

    /**
     * Reads SpringUtils.context, so use it only inside serve's check while that context runs.
     */
    private inline fun <reified T : Any> bean() = SpringUtils.context.getBean(T::class.java)

    @Test
    fun `start with a base URL starts every facility and initialises at it`() = serve("https://hub.example.com/hub") {
        assertTrue(HubTextProcessor.get().listening)
        assertNotNull(bean<PersistentEntityStore>().changeListener)
        assertNotNull(bean<SSLContextFactory>().sslContext)
        assertEquals("https://hub.example.com/hub", XdRootService.instance.homeUrl)
        // The environment's GC must not be left suspended once start returns.
        assertFalse(bean<Environment>().gcSuspended)
        assertTrue(bean<AppLifecycleListeners>().started)
    }

    @Test
    fun `start without a base URL takes the host's URL first, then the stored one`() {
        serve(null) { assertEquals("http://${InetAddress.getLocalHost().hostName}/hub", XdRootService.instance.homeUrl) }
        // A fresh subdirectory, so nothing stored by the first run is seen. The URL configured by
        // the second run is then kept by the third, which passes none.
        data = File(data, "other")
        serve("https://hub.example.com/hub")
        serve(null) { assertEquals("https://hub.example.com/hub", XdRootService.instance.homeUrl) }
    }

    @Test
    fun `stop saves pending changes as events that the next start counts from`() {
        lateinit var processors: Collection<JobProcessor>
        serve("https://hub.example.com/hub") { processors = SpringUtils.context.getBeansOfType(JobProcessor::class.java).values }
        // All four JobProcessor components must have terminated executors after stop.
        assertTrue(processors.size == 4 && processors.all { it.executor.isTerminated })
        // The first run left two events, and the restart counts on from them.
        serve(null) { assertEquals(2, XdEvent.lastNumber) }
        // The second run's first write, init setting homeUrl, became event 3.
        serve(null) { assertEquals("XdRootService root homeUrl", XdEvent(3).change) }
    }
}
