package unnamed;

/** Completion handler that runs its action. */
public final class ResumeWrapper implements Runnable {
    public final ResumeAction action;

    public ResumeWrapper(ResumeAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}
