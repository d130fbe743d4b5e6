package model

/**
 * One stored auto greeting.
 */
data class GreetingItem(val id: Long, val text: String)
