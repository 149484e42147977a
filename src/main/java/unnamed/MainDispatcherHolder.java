package unnamed;

public final class MainDispatcherHolder {
    /** The Job of a default scope: createJob with its default argument (bit 0 of mask: no parent). */
    public static DisposableHandle createJob$default(Job parent, int mask, Object marker) {
        return JobUtilsKt.createJobDefault(parent, mask, marker);
    }
}
