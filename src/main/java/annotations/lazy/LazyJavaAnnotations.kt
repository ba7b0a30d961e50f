/*
 * Exposes the annotations of a Java element as Kotlin annotation descriptors, converting each one
 * only when it is needed. Each JavaAnnotation goes through a memoized function built from the
 * context's storage manager, so repeated iteration and lookups reuse the converted descriptor.
 * Iteration yields the converted annotations plus the target annotation that JavaAnnotationMapper
 * finds for the owner. findAnnotation checks the declared annotations first and then falls back to
 * the mapper.
 */
package annotations.lazy

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationOwner
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.storage.MemoizedFunctionToNullable
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext

class LazyJavaAnnotations(
    private val context: LazyJavaResolverContext,
    private val annotationOwner: JavaAnnotationOwner,
    private val includeInherited: Boolean = false
) : Annotations {
    /**
     * Assigned in the init block before any method can run. For a given annotation it may produce
     * null when that annotation has no Kotlin counterpart.
     */
    private val annotationCache: MemoizedFunctionToNullable<JavaAnnotation, AnnotationDescriptor?>

    override fun isEmpty(): Boolean {
        // An owner that has no annotations but is marked deprecated in its Javadoc still counts as
        // non-empty.
        return annotationOwner.annotations.isEmpty() && !annotationOwner.isDeprecatedInJavaDoc
    }

    override fun iterator(): MutableIterator<AnnotationDescriptor> {
        // Annotations that convert to null are dropped, as is a missing target. The list is built
        // eagerly, so removing through the returned iterator changes only this copy.
        return annotationOwner.annotations.asSequence().mapNotNull(annotationCache).plus(
            JavaAnnotationMapper.INSTANCE.findMappedJavaAnnotation(
                StandardNames.FqNames.target,
                annotationOwner,
                context
            )
        ).filterNotNull().toMutableList().iterator()
    }

    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        // If fqName is declared on the owner but converts to null, the mapper is still tried.
        return annotationOwner.findAnnotation(fqName)?.let { annotationCache(it) }
            ?: JavaAnnotationMapper.INSTANCE.findMappedJavaAnnotation(fqName, annotationOwner, context)
    }

    override fun hasAnnotation(fqName: FqName): Boolean = Annotations.DefaultImpls.hasAnnotation(this, fqName)

    init {
        annotationCache = context.components.storageManager.createMemoizedFunctionWithNullableValues { annotation ->
            JavaAnnotationMapper.INSTANCE.mapOrResolveJavaAnnotation(annotation, context, includeInherited)
        }
    }
}
