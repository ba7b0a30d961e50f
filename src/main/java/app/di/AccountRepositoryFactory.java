/*
 * A stateless Koin definition function, shared through INSTANCE. It looks up AuthService and
 * AccountService in the scope by class alone, with no qualifier or parameters, and passes them to
 * AccountRepository's constructor.
 */
package app.di;

import accounts.persistence.AccountRepository;
import accounts.persistence.AuthService;

import app.resources.AccountService;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Builds AccountRepository from AuthService and AccountService.
 */
final class AccountRepositoryFactory extends Lambda<AccountRepository> implements Function2<Scope, DefinitionParameters, AccountRepository> {

    public static final AccountRepositoryFactory INSTANCE = new AccountRepositoryFactory();

    AccountRepositoryFactory() {
        // Arity 2 matches the scope and parameters arguments of Function2.
        super(2);
    }

    @Override
    public final AccountRepository invoke(Scope $this$single, DefinitionParameters it) {
        // A null scope or null parameters fail here with an exception naming the parameter, before
        // either lookup runs.
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // AccountService is registered only in PushModule. This lookup needs that module loaded
        // alongside DataModule.
        return new AccountRepository((AuthService) $this$single.get(Reflection.getOrCreateKotlinClass(AuthService.class), null, null), (AccountService) $this$single.get(Reflection.getOrCreateKotlinClass(AccountService.class), null, null));
    }
}
