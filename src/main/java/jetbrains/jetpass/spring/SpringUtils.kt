/*
 * Gives global access to the Spring context. bean and beansOfType return delegates that query
 * context on every read, so context must be set before the first read, not before the declaration.
 */
package jetbrains.jetpass.spring

import kotlin.properties.ReadOnlyProperty
import org.springframework.context.ApplicationContext

object SpringUtils {
    lateinit var context: ApplicationContext

    inline fun <reified T : Any> bean() = ReadOnlyProperty<Any?, T> { _, _ -> context.getBean(T::class.java) }

    inline fun <reified T : Any> beansOfType() =
        ReadOnlyProperty<Any?, Collection<T>> { _, _ -> context.getBeansOfType(T::class.java).values }
}

annotation class LocalScope
