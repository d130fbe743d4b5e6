package event

// The user's points after a change.
class PointsChangedEvent(val points: Int)
