package app.navigation

/**
 * Resolves navigators for router hosts.
 *
 * @see [ModalRouterHost]
 * @see [TabProvider]
 */
abstract class TabResolver
