package event

// The room list changed and is to be loaded again.
class RoomRefreshEvent
