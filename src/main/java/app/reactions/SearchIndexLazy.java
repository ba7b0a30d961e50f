/*
 * Resolves a ReactionFrecencyStore only when invoke runs, so a kotlin lazy holder can fetch it
 * from Koin on first access instead of at construction.
 */
package app.reactions;

import app.emoji.ReactionFrecencyStore;

import org.koin.core.component.KoinComponent;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;

public final class SearchIndexLazy extends Lambda implements Function0 {
  final KoinComponent koinComponent;
  final Qualifier qualifier;
  final Function0 parameters;

  public SearchIndexLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
    super(0);
    this.koinComponent = koinComponent;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }

  @Override
  public final Object invoke() {
    Koin koin = this.koinComponent.getKoin();
    // Looks up the root scope on each call; the qualifier and parameters pass through unchanged,
    // and the view model passes null for both.
    return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ReactionFrecencyStore.class), this.qualifier, this.parameters);
  }
}
