/*
 * Coordinates the server's startup and shutdown: each field is a Spring bean obtained through a
 * property delegate from SpringUtils. beforeInit starts the text processor, event and SSL
 * listeners, and reads the permission cache updater and constraint beans. init configures the
 * entity store, warms event caches, settles the default base URL while the environment's GC is
 * suspended, initializes the main app, and only then starts the lifecycle listeners.
 * beforeDestroy, running as root, flushes and stops the background workers.
 */
package jetbrains.jetpass.server.main

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.hub.server.feature.HubConfigurationParameters
import jetbrains.hub.server.plugins.AppLifecycleListeners
import jetbrains.jetpass.auth.module.ldap.dnq.syncAttributes.ExternalAttributesSynchronizer
import jetbrains.jetpass.dao.api.permissionCache.PermissionCacheUpdater
import jetbrains.jetpass.dao.dnq.api.event.JetPassEventListener
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.hub2hub.dnq.Hub2HubConstraints
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.accessLog.AccessLogSaver
import jetbrains.jetpass.userManagement.persistence.BaseConstraints
import jetbrains.jetpass.userManagement.persistence.dnq.XdRootService
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent
import jetbrains.jetpass.userManagement.persistence.ssl.SSLContextFactory
import jetbrains.jetpass.userManagement.persistence.text.processor.HubTextProcessor
import jetbrains.jetpass.userManagement.userJob.UserJobProcessor
import jetbrains.jetpass.webr.HubHostToBaseConfiguration
import jetbrains.jetpass.webr.getDefaultBaseURL
import mu.KLogging

object App : KLogging() {
    private val eventListener: JetPassEventListener by SpringUtils.bean()
    private val permissionCacheUpdater: PermissionCacheUpdater by SpringUtils.bean()
    private val hub2HubConstraints: Hub2HubConstraints by SpringUtils.bean()
    /**
     * Holds every bean of type BaseConstraints; beforeInit touches each one.
     */
    private val constraints by SpringUtils.beansOfType<BaseConstraints>()
    private val sslContextFactory: SSLContextFactory by SpringUtils.bean()
    private val hubPrincipalManager: HubPrincipalManager by SpringUtils.bean()
    private val accessLogSaver: AccessLogSaver by SpringUtils.bean()
    private val userJobProcessor: UserJobProcessor by SpringUtils.bean()
    private val persistentEntityStore: PersistentEntityStore by SpringUtils.bean()
    private val appLifecycleListeners: AppLifecycleListeners by SpringUtils.bean()
    private val jetPass: JetPassMainApp by SpringUtils.bean()
    private val persistentDataEnvironment: Environment by SpringUtils.bean()
    private val hostToBaseUrlConfiguration: HubHostToBaseConfiguration by SpringUtils.bean()
    private val externalAttributesSynchronizer: ExternalAttributesSynchronizer by SpringUtils.bean()

    fun beforeInit() {

        logger.info { "Initializing TextProcessor Facility..." }
        HubTextProcessor.get().startListen()

        logger.info { "Begin Event Listening process..." }
        eventListener.startListen()

        logger.info { "Start PermissionCache Updater..." }
        // The hashCode result is discarded; the call only reads the delegated property, which runs
        // the delegate's getter for this bean.
        permissionCacheUpdater.hashCode()

        logger.info { "Loading hub-2-hub Constraints..." }
        hub2HubConstraints.hashCode()

        logger.info { "Loading Constraints..." }
        // Reads each constraints bean the same way; if there are none, nothing is touched.
        constraints.forEach { it.hashCode() }

        logger.info { "Starting Up SSL Context Listener..." }
        sslContextFactory.startListen()

        logger.info { "All Hub Facilities Were Successfully Initialized" }
    }

    /**
     * Within each worker, pending output is saved before its processing stops: the access log is
     * flushed before its job processor stops, and the event listener forces its changes to be
     * saved before it stops listening.
     */
    fun beforeDestroy() {
        hubPrincipalManager.runAsRoot {
            accessLogSaver.apply {
                logger.info { "Flushing access log saver..." }
                flush()
                stopJobProcessor()
            }

            logger.info { "Finishing All Ldap Sync Jobs..." }
            externalAttributesSynchronizer.stopJobProcessor()

            logger.info { "Finishing All User Jobs..." }
            userJobProcessor.finish()

            logger.info { "Closing EventListener And Finishing It's Job Processor..." }
            eventListener.apply {
                forceChangesSave()
                stopListen()
            }

            logger.info { "Stopping Permission Cache Updater..." }
            permissionCacheUpdater.stop()

            logger.info { "All Hub Facilities Were Successfully Closed" }
        }
    }

    fun init(hubConfig: HubConfigurationParameters) {
        // 1048576 is 1024 × 1024, so the store may keep blobs of up to one mebibyte in place.
        persistentEntityStore.config.setMaxInPlaceBlobSize(1048576)

        logger.info { "Init Hub application: ${jetPass.hubVersion} [${jetPass.hubReleaseDate}]..." }

        legacyTransactional { XdEvent.warmUpCaches() }

        // Suspending GC is paired with resumeGC in the finally block, so GC resumes whether init
        // succeeds or throws.
        persistentDataEnvironment.suspendGC()
        try {
            // A configured hubBaseURL wins. If it is null or empty, the persisted homeUrl is used,
            // then the computed default. If both are missing, defaultBaseUrl stays as it was.
            if (hubConfig.hubBaseURL.isNullOrEmpty()) {
                // Prefer the persisted home URL, fall back to the computed default
                val persistedBaseURL = legacyTransactional { XdRootService.getInstance().homeUrl }
                if (!persistedBaseURL.isNullOrEmpty()) {
                    hostToBaseUrlConfiguration.defaultBaseUrl = persistedBaseURL
                } else {
                    getDefaultBaseURL()?.let {
                        hostToBaseUrlConfiguration.defaultBaseUrl = it.toString()
                    }
                }
            }
            // The !! throws if no base URL could be resolved; the catch below logs that failure
            // like any other.
            jetPass.init(hostToBaseUrlConfiguration.baseUrlOutsideRequest!!)

        } catch (e: Throwable) {
            logger.error(e) { "Error on init" }
            // The error is rethrown, so the caller sees the failure, and
            // appLifecycleListeners.start is never reached.
            throw e
        } finally {
            persistentDataEnvironment.resumeGC()
        }

        appLifecycleListeners.start()
    }
}
