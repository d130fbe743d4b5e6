package app.taskrunner

import java.util.logging.Logger

/**
 * Holds the logger that takes the task log lines.
 */
class TaskRunner {
    companion object {
        val logger: Logger = Logger.getLogger(TaskRunner::class.java.name)
    }
}
