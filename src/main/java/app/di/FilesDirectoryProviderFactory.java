package app.di;

import app.core.FilesDirectoryProvider;

import androidext.AndroidScopes;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Builds FilesDirectoryProvider from the Application held by the scope.
 */
final class FilesDirectoryProviderFactory extends Lambda<FilesDirectoryProvider> implements Function2<Scope, ParametersHolder, FilesDirectoryProvider> {

    public static final FilesDirectoryProviderFactory INSTANCE = new FilesDirectoryProviderFactory();

    FilesDirectoryProviderFactory() {
        super(2);
    }

    @Override
    public final FilesDirectoryProvider invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // VoiceMemoViewModel takes this provider. Removing the definition breaks that lookup.
        return new FilesDirectoryProvider(AndroidScopes.androidApplication($this$single));
    }
}
