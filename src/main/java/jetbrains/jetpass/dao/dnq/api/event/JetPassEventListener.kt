/*
 * Queues each property write that the store reports as a "type id name" string. forceChangesSave
 * writes the queued strings as XdEvent entities in one transaction.
 */
package jetbrains.jetpass.dao.dnq.api.event

import java.util.concurrent.ConcurrentLinkedQueue
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent
import org.springframework.stereotype.Component

@Component
class JetPassEventListener(private val store: PersistentEntityStore) {
    private val pendingChanges = ConcurrentLinkedQueue<String>()

    fun startListen() {
        // Writes to XdEvent are skipped, because otherwise saving an event would queue another
        // event.
        store.changeListener = { type, id, name -> if (type != XdEvent.TYPE) pendingChanges.add("$type $id $name") }
    }

    fun forceChangesSave() = legacyTransactional {
        // Drains the queue until poll returns null, and each entry takes the next event number.
        generateSequence { pendingChanges.poll() }.forEach { XdEvent.new(it) }
    }

    fun stopListen() {
        store.changeListener = null
    }
}
