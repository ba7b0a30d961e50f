/*
 * Holds a Koin scope together with parameters built once at construction, from the optional
 * factory or else an empty parameters holder.
 */
package app.koin

import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.scope.Scope

class ScopedInstance(
    koin: Koin,
    val scope: Scope,
    private val factory: (() -> DefinitionParameters)? = null
) {

    val instance: DefinitionParameters = factory?.invoke() ?: emptyParametersHolder()
}
