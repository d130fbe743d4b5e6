package app.taskrunner

/**
 * A named line of tasks; the name heads each log line about its tasks.
 */
class TaskQueue(val name: String)
