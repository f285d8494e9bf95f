/*
 * Holds the base URL passed to start, which is null when none was given.
 */
package jetbrains.hub.server.feature

class HubConfigurationParameters(val hubBaseURL: String?)
