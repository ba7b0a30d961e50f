/*
 * Koin definition function for DataModule's RecentSearchRepository single. It is built with no
 * constructor arguments.
 */
package app.di;

import search.RecentSearchRepository;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RecentSearchRepositoryFactory extends Lambda<RecentSearchRepository> implements Function2<Scope, DefinitionParameters, RecentSearchRepository> {

    public static final RecentSearchRepositoryFactory INSTANCE = new RecentSearchRepositoryFactory();

    RecentSearchRepositoryFactory() {
        super(2);
    }

    @Override
    public final RecentSearchRepository invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked. No other definition is resolved, so this lookup
        // triggers nothing else.
        return new RecentSearchRepository();
    }
}
