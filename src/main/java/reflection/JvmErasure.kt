@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflection

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

/**
 * Returns the runtime class of this classifier.
 *
 * A class is returned as is. For a type parameter, the erasure of its first upper bound that is neither an
 * interface nor an annotation class is used, falling back to its first upper bound and then to [Any].
 */
val KClassifier.jvmErasure: KClass<*>
    get() {
        // A class is already its own erasure.
        if (this is KClass<*>) return this

        if (this is KTypeParameter) {
            val upperBounds = upperBounds
            // Prefers a real class bound. For bounds Comparable<T> and Number, Number is chosen
            // even though it is not first.
            val firstClassBound = upperBounds.firstOrNull {
                // Throws ClassCastException if a bound is not a KTypeImpl.
                val declarationDescriptor = (it as KTypeImpl).type.constructor.declarationDescriptor
                declarationDescriptor is ClassDescriptor && declarationDescriptor.kind != ClassKind.INTERFACE && declarationDescriptor.kind != ClassKind.ANNOTATION_CLASS
            }
            val upperBound = firstClassBound ?: upperBounds.firstOrNull()
            // Recursion resolves a bound that is itself a type parameter; a parameter with no
            // bounds erases to Any.
            return upperBound?.jvmErasure ?: Any::class
        }

        throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }

/**
 * Returns the runtime class of this type's classifier.
 */
val KType.jvmErasure: KClass<*>
    get() {
        val classifier = classifier
        // classifier is null for types that cannot be written in Kotlin, such as intersection
        // types, and those throw here.
        return classifier?.jvmErasure ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }
