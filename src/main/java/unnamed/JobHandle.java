/*
 * Job tree built on each node's own monitor. Cancellation flows down: cancel marks this job and
 * cancels the children it had. Completion flows up: tryComplete fires the handlers, then tells the
 * parent, which drops the child and retries its own completion. Children and handlers are always
 * called after the lock is released, so the class itself never holds two jobs' monitors at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.AbstractCoroutineContextElement;

/**
 * A Job, child of the one given (if any): cancelled with its parent, which completes only after
 * it. Without work of its own it completes once cancelled and its children have completed.
 */
public class JobHandle extends AbstractCoroutineContextElement implements DisposableHandle {
    private final JobHandle parent;
    private final List<JobHandle> children = new ArrayList<>();
    private final List<Runnable> handlers = new ArrayList<>();
    /** True while the job's own work runs; it completes only after that work has finished. */
    private boolean working;
    private boolean workDone;
    private boolean cancelled;
    private boolean completed;
    private CancellationException cause;

    public JobHandle(Job parent) {
        this(parent, false);
    }

    protected JobHandle(Job parent, boolean working) {
        super(KEY);
        this.working = working;
        // A parent of any other Job type is not linked: this job neither follows its cancellation
        // nor holds up its completion.
        this.parent = parent instanceof JobHandle ? (JobHandle) parent : null;
        if (this.parent != null) {
            this.parent.attach(this);
        }
    }

    private void attach(JobHandle child) {
        CancellationException parentCause;
        synchronized (this) {
            if (isActive()) {
                children.add(child);
                return;
            }
            parentCause = cause;
        }
        // Attaching to a parent that is no longer active cancels the child at once with the
        // parent's cause; a child without work then completes right away.
        child.cancel(parentCause);
    }

    /** The job's own work has finished: it completes once its children have. */
    protected void finishWork() {
        synchronized (this) {
            working = false;
            workDone = true;
        }
        tryComplete();
    }

    private void tryComplete() {
        List<Runnable> toRun;
        synchronized (this) {
            // Example: a cancelled parent with one working child stays incomplete; when the child
            // calls finishWork it completes, childCompleted empties the list, and the parent
            // completes here.
            if (completed || working || !children.isEmpty() || !(cancelled || workDone)) {
                return;
            }
            completed = true;
            // The flag and the handler snapshot are taken under one lock, so each handler runs
            // once even when two threads reach this point.
            toRun = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (Runnable handler : toRun) {
            handler.run();
        }
        if (parent != null) {
            parent.childCompleted(this);
        }
    }

    private void childCompleted(JobHandle child) {
        synchronized (this) {
            children.remove(child);
        }
        tryComplete();
    }

    @Override
    public synchronized boolean isActive() {
        // Turns false at cancel, before completion, while work or children may still be running.
        return !cancelled && !completed;
    }

    @Override
    public void cancel(CancellationException cause) {
        List<JobHandle> toCancel;
        synchronized (this) {
            // A second cancel, or one after completion, is ignored, so the first cause is kept.
            if (!isActive()) {
                return;
            }
            cancelled = true;
            this.cause = cause;
            toCancel = new ArrayList<>(children);
        }
        for (JobHandle child : toCancel) {
            child.cancel(cause);
        }
        tryComplete();
    }

    @Override
    public synchronized CancellationException getCancellationException() {
        if (isActive()) {
            throw new IllegalStateException("Job is still active: " + this);
        }
        if (cause != null) {
            return cause;
        }
        return new CancellationException(cancelled ? "Job was cancelled" : "Job has completed normally");
    }

    @Override
    public Object join(Continuation<? super Unit> continuation) {
        synchronized (this) {
            if (!completed) {
                // The continuation resumes on whichever thread completes the job, inside
                // tryComplete.
                handlers.add(() -> continuation.resumeWith(Unit.INSTANCE));
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public ResumeAction invokeOnCompletion(Runnable handler) {
        synchronized (this) {
            if (!completed) {
                handlers.add(handler);
                return () -> {
                    synchronized (this) {
                        handlers.remove(handler);
                    }
                };
            }
        }
        handler.run();
        return () -> {
        };
    }
}
