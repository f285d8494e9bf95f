// Stand-in for the database's entity store: the entities' properties, kept in one file in the
// environment's directory, and one listener told of each property written.
package jetbrains.exodus.entitystore

import java.io.File
import java.util.Properties
import jetbrains.exodus.env.Environment

class PersistentEntityStore(environment: Environment) {
    val config = Config()
    var changeListener: ((type: String, id: String, name: String) -> Unit)? = null
    private val file = File(environment.location.apply { mkdirs() }, "entities.properties")
    private val properties = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    fun getProperty(type: String, id: String, name: String): String? = properties.getProperty("$type/$id/$name")

    @Synchronized
    fun setProperty(type: String, id: String, name: String, value: String?) {
        if (value == null) properties.remove("$type/$id/$name") else properties["$type/$id/$name"] = value
        file.outputStream().use { properties.store(it, null) }
        changeListener?.invoke(type, id, name)
    }

    class Config {
        var maxInPlaceBlobSize = 0
            private set

        fun setMaxInPlaceBlobSize(size: Int) {
            maxInPlaceBlobSize = size
        }
    }
}
