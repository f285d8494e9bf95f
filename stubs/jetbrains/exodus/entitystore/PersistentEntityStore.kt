// Stand-in for the database's entity store: the entities' properties, kept in one file in the
// environment's directory and saved when a transaction that wrote one ends, and one listener told of each property written.
package jetbrains.exodus.entitystore

import java.io.File
import java.util.Properties
import jetbrains.exodus.env.Environment

class PersistentEntityStore(environment: Environment) {
    val config = Config()
    var changeListener: ((type: String, id: String, name: String) -> Unit)? = null
    private val file = File(environment.location.apply { mkdirs() }, "entities.properties")
    private val properties = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    private var changed = false

    @Synchronized
    fun <T> computeInTransaction(block: () -> T): T = block().also {
        if (changed) file.outputStream().use { properties.store(it, null) }
        changed = false
    }

    fun getProperty(type: String, id: String, name: String): String? = properties.getProperty(key(type, id, name))

    fun setProperty(type: String, id: String, name: String, value: String?) {
        if (value == null) properties.remove(key(type, id, name)) else properties[key(type, id, name)] = value
        changed = true
        changeListener?.invoke(type, id, name)
    }

    private fun key(type: String, id: String, name: String) = "$type/$id/$name"

    class Config {
        var maxInPlaceBlobSize = 0
            private set

        fun setMaxInPlaceBlobSize(size: Int) {
            maxInPlaceBlobSize = size
        }
    }
}
