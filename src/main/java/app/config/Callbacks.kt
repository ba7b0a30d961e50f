/*
 * Holds an optional callback that takes a T; it is null unless one is supplied.
 */
package app.config

data class Callbacks<T> (
  val onClose: ((T) -> Unit)? = null)
