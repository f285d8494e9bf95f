/*
 * Each JobProcessor owns a single-thread executor created with the object and offers a blocking
 * stop. UserJobProcessor is a Spring bean whose finish calls that stop.
 */
package jetbrains.jetpass.userManagement.userJob

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.springframework.stereotype.Component

/** A job processor: one thread that runs the jobs queued to it, in order. */
open class JobProcessor {
    val executor = Executors.newSingleThreadExecutor()

    fun stopJobProcessor() {
        // Queued jobs still run; none is accepted after this.
        executor.shutdown()
        // Blocks for at most one minute while queued jobs finish.
        executor.awaitTermination(1, TimeUnit.MINUTES)
    }
}

@Component
class UserJobProcessor : JobProcessor() {
    fun finish() = stopJobProcessor()
}
