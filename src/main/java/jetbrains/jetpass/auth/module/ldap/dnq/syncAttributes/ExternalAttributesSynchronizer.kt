/*
 * A Spring bean that is a bare JobProcessor, adding nothing to its single-thread executor.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.syncAttributes

import jetbrains.jetpass.userManagement.userJob.JobProcessor
import org.springframework.stereotype.Component

@Component
class ExternalAttributesSynchronizer : JobProcessor()
