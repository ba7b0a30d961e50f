/*
 * Supplies Callbacks.Factory instances through create; an instance holds no state.
 */
package app.di2;

import callbacks.Target;

import components.Callbacks;

final class CallbackFactory implements Callbacks.Factory {
  private CallbackFactory(Target target) {
    // the target is not kept
  }

  public static Callbacks.Factory create(Target target) {
    return new CallbackFactory(target);
  }
}
