// Stand-in for the database's environment: a directory, and a flag for its garbage collector.
package jetbrains.exodus.env

import java.io.File

class Environment(val location: File) {
    var gcSuspended = false
        private set

    /**
     * This only sets a flag, unlike Xodus, whose suspendGC pauses its garbage collector.
     */
    fun suspendGC() {
        gcSuspended = true
    }

    fun resumeGC() {
        gcSuspended = false
    }
}
