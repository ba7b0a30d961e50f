package app.di;

import accounts.persistence.AccountRepository;
import accounts.persistence.AuthService;

import app.resources.AccountService;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds AccountRepository from AuthService and AccountService.
 */
final class PairServiceFactory extends Lambda<AccountRepository> implements Function2<Scope, ParametersHolder, AccountRepository> {

    public static final PairServiceFactory INSTANCE = new PairServiceFactory();

    PairServiceFactory() {
        super(2);
    }

    @Override
    public final AccountRepository invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // AccountService is registered only in PushModule. This lookup needs that module loaded
        // alongside DataModule.
        return new AccountRepository((AuthService) $this$single.get(Reflection.getOrCreateKotlinClass(AuthService.class), null, null), (AccountService) $this$single.get(Reflection.getOrCreateKotlinClass(AccountService.class), null, null));
    }
}
