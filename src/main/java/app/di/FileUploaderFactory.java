/*
 * Koin definition function for the FileUploader single, which is built with no constructor
 * arguments.
 */
package app.di;

import app.core.FileUploader;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FileUploaderFactory extends Lambda<FileUploader> implements Function2<Scope, DefinitionParameters, FileUploader> {

    public static final FileUploaderFactory INSTANCE = new FileUploaderFactory();

    FileUploaderFactory() {
        super(2);
    }

    @Override
    public final FileUploader invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Runs at most once per started Koin because DataModule registers it as Kind.Single.
        return new FileUploader();
    }
}
