/*
 * A Spring bean of type BaseConstraints that adds no members.
 */
package jetbrains.jetpass.hub2hub.dnq

import jetbrains.jetpass.userManagement.persistence.BaseConstraints
import org.springframework.stereotype.Component

@Component
class Hub2HubConstraints : BaseConstraints
