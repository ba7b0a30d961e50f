package app.di;

import search.RecentSearchRepository;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's RecentSearchRepository. It takes nothing from the scope.
 */
final class RecentSearchRepositoryFactory extends Lambda<RecentSearchRepository> implements Function2<Scope, ParametersHolder, RecentSearchRepository> {

    public static final RecentSearchRepositoryFactory INSTANCE = new RecentSearchRepositoryFactory();

    RecentSearchRepositoryFactory() {
        super(2);
    }

    @Override
    public final RecentSearchRepository invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new RecentSearchRepository();
    }
}
