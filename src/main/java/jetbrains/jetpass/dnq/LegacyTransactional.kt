/*
 * Runs the block in a transaction of the Spring-registered store, so SpringUtils.context must be
 * set first.
 */
package jetbrains.jetpass.dnq

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.jetpass.spring.SpringUtils

fun <T> legacyTransactional(block: () -> T): T {
    val store: PersistentEntityStore by SpringUtils.bean()
    return store.computeInTransaction(block)
}
