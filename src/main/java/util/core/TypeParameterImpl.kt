/*
 * Renders a type parameter as its name, prefixed with "in " or "out " for those variances and bare
 * otherwise, so a covariant T becomes "out T".
 */
package util.core

import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

abstract class TypeParameterImpl : KTypeParameter {
    companion object {
        fun render(typeParameter: KTypeParameter): String {
            return buildString {
                when (typeParameter.variance) {
                    KVariance.IN -> append("in ")
                    KVariance.OUT -> append("out ")
                    else -> { /* Do nothing */ }
                }
                append(typeParameter.name)
            }
        }
    }
}
