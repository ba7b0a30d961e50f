/*
 * Supplies the value for AttachmentManager's lazy ContentTaskManager: when invoked, it asks the
 * component's Koin root scope for a ContentTaskManager instance, passing on the stored qualifier
 * and parameter function.
 */
package app.mentions;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.contenttask.ContentTaskManager;

public final class KoinLazyInit
        extends Lambda
        implements kotlin.jvm.functions.Function0 {
    final org.koin.core.component.KoinComponent component;
    final org.koin.core.qualifier.Qualifier qualifier;
    final kotlin.jvm.functions.Function0 parameters;

    @Override
    public final Object invoke() {
        org.koin.core.Koin koin = component.getKoin();
        org.koin.core.qualifier.Qualifier qualifier = this.qualifier;
        kotlin.jvm.functions.Function0 parameters = this.parameters;
        return koin
                .getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ContentTaskManager.class), qualifier, parameters);
    }

    /**
     * Arity 0 matches Function0. AttachmentManager passes null for both the qualifier and the
     * parameters, so the default definition is requested with no arguments.
     */
    public KoinLazyInit(org.koin.core.component.KoinComponent component, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 function0) {
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = function0;
    }
}
