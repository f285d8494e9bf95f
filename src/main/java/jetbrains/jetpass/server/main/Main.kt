/*
 * start builds the store on the data directory and registers it, with the base-URL config, as
 * Spring singletons. It then scans the jetbrains package and runs App's hooks. stop calls
 * App.beforeDestroy before closing the context.
 */
package jetbrains.jetpass.server.main

import java.io.File
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.hub.server.feature.HubConfigurationParameters
import jetbrains.jetpass.spring.SpringUtils
import org.springframework.context.annotation.AnnotationConfigApplicationContext

fun main(args: Array<String>) {
    val context = start(args.firstOrNull(), File("data"))
    Runtime.getRuntime().addShutdownHook(Thread { stop(context) })
    Thread.currentThread().join()
}

fun start(hubBaseURL: String?, dataDirectory: File): AnnotationConfigApplicationContext {
    val config = HubConfigurationParameters(hubBaseURL)
    val environment = Environment(dataDirectory)
    val context = AnnotationConfigApplicationContext()
    // These are registered before scan and refresh, so scanned components can take them as
    // constructor arguments, as HubHostToBaseConfiguration does.
    context.beanFactory.registerSingleton("hubConfigurationParameters", config)
    context.beanFactory.registerSingleton("environment", environment)
    context.beanFactory.registerSingleton("persistentEntityStore", PersistentEntityStore(environment))
    context.scan("jetbrains")
    context.refresh()
    // This is set after refresh. legacyTransactional and XdEntity resolve beans through it, so it
    // must be set before any store access.
    SpringUtils.context = context
    App.beforeInit()
    App.init(config)
    return context
}

fun stop(context: AnnotationConfigApplicationContext) {
    App.beforeDestroy()
    context.close()
}
