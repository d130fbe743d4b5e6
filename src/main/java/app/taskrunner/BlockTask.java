/*
 * Wraps a supplied block as a Task: each runOnce call runs the block once and returns -1L,
 * whatever the block does.
 */
package app.taskrunner;

import app.function.Producer;
import kotlin.Unit;

public final class BlockTask extends Task {

    final boolean blockCancelable;

    final String taskName;

    final Producer<Unit> block;

    public BlockTask(String name, boolean cancelable, Producer<Unit> block) {
        super(name, cancelable);
        this.taskName = name;
        this.blockCancelable = cancelable;
        this.block = block;
    }

    @Override
    public long runOnce() {
        // The Unit result is ignored; an exception thrown by the block propagates out of runOnce.
        this.block.produce();
        return -1L;
    }
}
