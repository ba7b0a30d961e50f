/*
 * Koin definition function for DataModule's ContentTaskManager single. It builds the manager with
 * no dependencies, so its first lookup creates nothing else.
 */
package app.di;

import app.contenttask.ContentTaskManager;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ContentTaskManagerFactory extends Lambda<ContentTaskManager> implements Function2<Scope, DefinitionParameters, ContentTaskManager> {

    public static final ContentTaskManagerFactory INSTANCE = new ContentTaskManagerFactory();

    ContentTaskManagerFactory() {
        super(2);
    }

    @Override
    public final ContentTaskManager invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked. A null from Koin fails before any manager is
        // built.
        return new ContentTaskManager();
    }
}
