package app.groups2;

import app.groups.GroupListStore;

import td.a_2;

import util.core.l_2;
import util.core.u_2;

/**
 * Looks up GroupListStore from Koin on each invoke, using the qualifier and parameters given here.
 * GroupListPresenter passes null for both.
 */
public final class SpacesRepositoryLazy extends l_2 implements a_2 {
   final jh.a_2 $this_inject;
   final rh.a_2 $qualifier;
   final a_2 $parameters;

   @Override
   public final Object invoke() {
      ih.a_2 koin = this.$this_inject.getKoin();
      return koin.d().i().g(u_2.b(GroupListStore.class), this.$qualifier, this.$parameters);
   }

   public SpacesRepositoryLazy(jh.a_2 component, rh.a_2 qualifier, a_2 parameters) {
      super(0);
      this.$this_inject = component;
      this.$qualifier = qualifier;
      this.$parameters = parameters;
   }
}
