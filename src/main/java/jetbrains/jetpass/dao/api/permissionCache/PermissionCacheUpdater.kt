/*
 * A Spring JobProcessor bean whose stop shuts down its executor, waiting up to a minute.
 */
package jetbrains.jetpass.dao.api.permissionCache

import jetbrains.jetpass.userManagement.userJob.JobProcessor
import org.springframework.stereotype.Component

@Component
class PermissionCacheUpdater : JobProcessor() {
    fun stop() = stopJobProcessor()
}
