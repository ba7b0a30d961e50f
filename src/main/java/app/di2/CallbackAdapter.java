/*
 * Wraps a ToolbarHost as a Callback; each accepted target is forwarded to the host's static
 * access$000 together with the wrapped host.
 */
package app.di2;

import callbacks.Callback;
import callbacks.Target;

final class CallbackAdapter implements Callback {
  private final ToolbarHost target;

  private CallbackAdapter(ToolbarHost target) {
    this.target = target;
  }

  @Override
  public void accept(Target target) {
    ToolbarHost.access$000(this.target, target);
  }

  public static Callback create(ToolbarHost target) {
    return new CallbackAdapter(target);
  }
}
