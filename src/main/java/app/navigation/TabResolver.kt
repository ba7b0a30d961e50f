package app.navigation

/**
 * Resolves navigators for router hosts.
 *
 * @see [ModalRouterHost]
 * @see [TabProvider]
 */
internal sealed class TabResolver
