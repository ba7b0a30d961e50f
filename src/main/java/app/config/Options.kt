/*
 * Three mutable flags that all default to false, with data-class equality and copy.
 */
package app.config

data class Options(var isCreatedAtStart: Boolean = false,
var override: Boolean = false,
var isExtraDefinition: Boolean = false
)
