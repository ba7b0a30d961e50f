/*
 * Relays each update it receives to the observers registered on onUpdate, a weak observer list,
 * through postNotify.
 */
package com.zentelor.android.api

import androidx.annotation.Keep
import app.api.UpdateHandler
import app.core.WeakObserverList
import java.lang.reflect.Type

@Keep
class GenericDataStream<T>(val name: DataStreamType, private val type: Type) : UpdateHandler<T> {
  val onUpdate = WeakObserverList<T>()

  @Suppress("UNCHECKED_CAST")
  override fun handleUpdate(anyData: Any) {
    (anyData as? T)?.let { onUpdate.postNotify(it) }
  }
}
