/*
 * Builds task log lines and duration strings for the task runner. log delegates to logMessage,
 * which writes "queueName message: taskName" at FINE level to the logger from TaskRunner's
 * companion. formatDuration stands alone and returns a fixed-width duration string.
 */
package app.taskrunner;

import java.util.logging.Logger;

public final class TaskLogKt {
    private static final void logMessage(Task task, TaskQueue queue, String message) {
        Logger logger = TaskRunner.Companion.getLogger();
        StringBuilder sb = new StringBuilder();
        sb.append(queue.getName());
        sb.append(" ");
        // Left-aligns and pads the message to 22 characters so task names line up in a column;
        // longer messages are not truncated.
        sb.append(String.format("%-22s", message));
        sb.append(": ");
        sb.append(task.getName());
        logger.fine(sb.toString());
    }

    // Rounds nanoseconds to the nearest s, ms or µs and right-aligns the result in six columns.
    public static final String formatDuration(long ns) {
        StringBuilder sb;
        long rounded;
        // Each threshold sits half a unit below the next unit, so a value that would round to 1000
        // moves up instead: 999_600 ns gives (999_600 + 500_000) / 1_000_000 = 1, shown as "1 ms"
        // rather than "1000 µs".
        if (ns > -999500000) {
            if (ns > -999500) {
                if (ns <= 0) {
                    sb = new StringBuilder();
                    // Negative values subtract half a unit because integer division truncates
                    // toward zero, so rounding is half away from zero: -1500 gives -2000 / 1000 =
                    // -2 µs, and 0 gives -500 / 1000 = 0 µs.
                    rounded = ns - 500;
                    sb.append(rounded / 1000);
                    sb.append(" \u00b5s");
                } else if (ns >= 999500) {
                    if (ns < 999500000) {
                        sb = new StringBuilder();
                        rounded = ns + 500000;
                        sb.append(rounded / 1000000);
                        sb.append(" ms");
                    } else {
                        sb = new StringBuilder();
                        rounded = ns + 500000000;
                        sb.append(rounded / 1000000000);
                        sb.append(" s ");
                    }
                } else {
                    sb = new StringBuilder();
                    rounded = ns + 500;
                    sb.append(rounded / 1000);
                    sb.append(" \u00b5s");
                }
            } else {
                sb = new StringBuilder();
                rounded = ns - 500000;
                sb.append(rounded / 1000000);
                sb.append(" ms");
            }
        } else {
            sb = new StringBuilder();
            rounded = ns - 500000000;
            sb.append(rounded / 1000000000);
            sb.append(" s ");
        }
        // Right-aligns to six columns, for example "  1 ms"; longer results are not truncated.
        return String.format("%6s", sb.toString());
    }

    public static final void log(Task task, TaskQueue queue, String message) {
        logMessage(task, queue, message);
    }
}
