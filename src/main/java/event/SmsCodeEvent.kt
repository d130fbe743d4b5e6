/*
 * Carries one string of text as an event, with nothing else.
 */
package event

class SmsCodeEvent(val text: String)
