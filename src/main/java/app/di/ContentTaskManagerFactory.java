package app.di;

import app.contenttask.ContentTaskManager;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for the ContentTaskManager definition in DataModule. It reads nothing from the scope.
 */
final class ContentTaskManagerFactory extends Lambda<ContentTaskManager> implements Function2<Scope, ParametersHolder, ContentTaskManager> {

    public static final ContentTaskManagerFactory INSTANCE = new ContentTaskManagerFactory();

    ContentTaskManagerFactory() {
        super(2);
    }

    @Override
    public final ContentTaskManager invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single entry and has no constructor arguments.
        return new ContentTaskManager();
    }
}
