package app.di;

import app.core.FileUploader;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's FileUploader. It takes nothing from the scope.
 */
final class FileUploaderFactory extends Lambda<FileUploader> implements Function2<Scope, ParametersHolder, FileUploader> {

    public static final FileUploaderFactory INSTANCE = new FileUploaderFactory();

    FileUploaderFactory() {
        super(2);
    }

    @Override
    public final FileUploader invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new FileUploader();
    }
}
