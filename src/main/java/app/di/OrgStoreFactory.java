/*
 * Koin definition function that builds the OrgStore single over the shared SharedPreferences.
 */
package app.di;

import android.content.SharedPreferences;

import app.core.OrgStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class OrgStoreFactory extends Lambda<OrgStore> implements Function2<Scope, DefinitionParameters, OrgStore> {

    public static final OrgStoreFactory INSTANCE = new OrgStoreFactory();

    OrgStoreFactory() {
        super(2);
    }

    @Override
    public final OrgStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Looks up SharedPreferences without a qualifier. A missing definition throws here, and a
        // present one is the same instance the other preference-backed singles hold.
        return new OrgStore((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
