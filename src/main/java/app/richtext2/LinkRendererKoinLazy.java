/*
 * Initializer for LinkRenderer's lazy spanHelper: invoke looks up SpanStyler in the root scope of
 * the receiver's Koin container, forwarding the stored qualifier and parameters, both null from
 * LinkRenderer.
 */
package app.richtext2;

import app.richtext3.SpanStyler;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class LinkRendererKoinLazy extends Lambda implements Function0 {
   final KoinComponent $this_inject;
   final Qualifier $qualifier;
   final Function0 $parameters;

   public LinkRendererKoinLazy(KoinComponent receiver, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.$this_inject = receiver;
      this.$qualifier = qualifier;
      this.$parameters = parameters;
   }

   @Override
   public final Object invoke() {
      Koin koin = this.$this_inject.getKoin();
      // Only reached on the first link decode, so a missing Koin binding surfaces there rather
      // than at construction.
      return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SpanStyler.class), this.$qualifier, this.$parameters);
   }
}
