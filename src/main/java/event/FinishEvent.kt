package event

// Ends a call screen when the chat ends.
class FinishEvent
