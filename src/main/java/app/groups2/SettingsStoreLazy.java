/*
 * Kotlin Function0 that, when invoked, resolves an OrgStore from the Koin root scope of the
 * captured component, passing along the captured qualifier and parameter supplier. The constructor
 * only stores these three, so nothing is resolved until invoke() runs.
 */
package app.groups2;

import app.core.OrgStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class SettingsStoreLazy extends Lambda implements Function0 {
   final org.koin.core.component.KoinComponent $this_inject;
   final org.koin.core.qualifier.Qualifier $qualifier;
   final Function0 $parameters;

   @Override
   public final Object invoke() {
      org.koin.core.Koin koin = this.$this_inject.getKoin();
      return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), this.$qualifier, this.$parameters);
   }

   public SettingsStoreLazy(org.koin.core.component.KoinComponent component, org.koin.core.qualifier.Qualifier qualifier, Function0 parameters) {
      // Arity zero matches Function0, since invoke() takes no arguments.
      super(0);
      this.$this_inject = component;
      this.$qualifier = qualifier;
      this.$parameters = parameters;
   }
}
