package unnamed;

/** A Job made by JobUtilsKt.createJob, held by its maker. */
public interface DisposableHandle extends Job {
}
