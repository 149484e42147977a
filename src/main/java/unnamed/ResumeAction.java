package unnamed;

/** An action run later, such as when a job completes. */
public interface ResumeAction {
    void run();
}
