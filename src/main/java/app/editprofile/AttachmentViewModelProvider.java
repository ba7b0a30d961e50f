/*
 * Zero-argument Kotlin function that resolves the FileUploader from the root scope of the
 * component's Koin instance, using the stored qualifier and parameter function; each invoke
 * performs a new lookup. EditProfileController wraps it in a synchronized lazy, so there the
 * lookup runs once per controller.
 */
package app.editprofile;

import app.core.FileUploader;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class AttachmentViewModelProvider extends Lambda implements Function0 {
    final KoinComponent $this_inject;
    final Qualifier $qualifier;
    final Function0 $parameters;

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.$this_inject;
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(FileUploader.class), this.$qualifier, this.$parameters);
    }

    public AttachmentViewModelProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = koinComponent;
        this.$qualifier = qualifier;
        this.$parameters = function0;
    }
}
