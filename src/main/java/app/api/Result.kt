/*
 * Holds an outcome: a success value, or an error or failure message.
 */
package app.api

sealed class Result<T> {

    data class Success<T>(val value: T): Result<T>()
    data class Error<T>(val error: String): Result<T>()
    data class Failure<T>(val error: String): Result<T>()

    /**
     * Error and Failure both give null.
     */
    fun getOrNull(): T? = (this as? Success)?.value

}
