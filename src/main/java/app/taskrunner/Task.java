/*
 * Base for units of work, holding a name, a cancelable flag, the next execution time in
 * nanoseconds (starting at -1) and the queue the task joins. Subclasses supply runOnce, which
 * returns a long.
 */
package app.taskrunner;

public abstract class Task {

    private final boolean cancelable;

    private long nextExecuteNanos;

    private final String name;

    private TaskQueue queue;

    public Task(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
        this.nextExecuteNanos = -1L;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final String getName() {
        return this.name;
    }

    public final long getNextExecuteNanos() {
        return this.nextExecuteNanos;
    }

    public final TaskQueue getQueue() {
        return this.queue;
    }

    public abstract long runOnce();

    public final void setNextExecuteNanos(long nextExecuteNanos) {
        this.nextExecuteNanos = nextExecuteNanos;
    }

    /**
     * A task joins at most one queue: setting the same queue again does nothing, and any other
     * value, even null, throws once a queue is set, so the link can never be cleared.
     */
    public final void setQueue(TaskQueue queue) {
        TaskQueue current = this.queue;
        if (current == queue) {
            return;
        }
        if (current != null) {
            throw new IllegalStateException("task is in multiple queues");
        }
        this.queue = queue;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
