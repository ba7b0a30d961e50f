/*
 * Declares a sealed class that has a private constructor and no members.
 */
package obdedor

sealed class Sealed private constructor()
