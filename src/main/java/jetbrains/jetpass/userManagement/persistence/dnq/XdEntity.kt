/*
 * Every read or write of a delegated property goes straight to the store under the entity's type,
 * its id and the property name. Nothing is cached in the object.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.jetpass.spring.SpringUtils
import kotlin.reflect.KProperty

/** An entity's stored properties are delegated to the entity itself: `var name: String? by this`. */
open class XdEntity(private val entityType: String, private val entityId: String) {
    /**
     * This is resolved through SpringUtils on each access, so an entity may be built before the
     * context exists but not read.
     */
    private val store: PersistentEntityStore by SpringUtils.bean()

    operator fun getValue(entity: XdEntity, property: KProperty<*>) = store.getProperty(entityType, entityId, property.name)

    operator fun setValue(entity: XdEntity, property: KProperty<*>, value: String?) =
        store.setProperty(entityType, entityId, property.name, value)
}
