/*
 * Wraps a string-keyed map; when none is passed, it starts as an empty ConcurrentHashMap.
 */
package app.config

import java.util.concurrent.ConcurrentHashMap

data class Properties(val data: Map<String, Any> = ConcurrentHashMap())
