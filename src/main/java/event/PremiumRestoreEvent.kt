/*
 * A signal with no data; subscribers react to its class alone.
 */
package event

class PremiumRestoreEvent
