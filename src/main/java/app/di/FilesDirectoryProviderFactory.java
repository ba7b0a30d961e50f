/*
 * Koin definition function that builds the FilesDirectoryProvider single, which DataModule also
 * exposes as FileStore.
 */
package app.di;

import app.core.FilesDirectoryProvider;

import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FilesDirectoryProviderFactory extends Lambda<FilesDirectoryProvider> implements Function2<Scope, DefinitionParameters, FilesDirectoryProvider> {

    public static final FilesDirectoryProviderFactory INSTANCE = new FilesDirectoryProviderFactory();

    FilesDirectoryProviderFactory() {
        super(2);
    }

    @Override
    public final FilesDirectoryProvider invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // androidApplication returns the Application that Koin was started with, and throws if no
        // Android context was given to Koin.
        return new FilesDirectoryProvider(ModuleExtKt.androidApplication($this$single));
    }
}
