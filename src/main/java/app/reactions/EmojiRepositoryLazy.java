package app.reactions;

import app.cache.EmojiRepository;

import component.KoinComponent;

import util.core.Lambda;
import util.core.Reflection;

import qualifier.Qualifier;
import functions.Function0;
import koin.Koin;

/**
 * Lazy initializer that resolves EmojiRepository from Koin. It passes its qualifier and parameters
 * through, and the view model supplies null for both.
 */
public final class EmojiRepositoryLazy extends Lambda implements Function0 {
  final KoinComponent koinComponent;
  final Qualifier qualifier;
  final Function0 parameters;

  public EmojiRepositoryLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
    super(0);
    this.koinComponent = koinComponent;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }

  @Override
  public final Object invoke() {
    Koin koin = this.koinComponent.getKoin();
    return koin.d().i().g(Reflection.b(EmojiRepository.class), this.qualifier, this.parameters);
  }
}
