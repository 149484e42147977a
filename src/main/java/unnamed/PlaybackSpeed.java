/*
 * Three playback speeds with rate multipliers of 0.5, 1.0 and 1.5; allValues returns a fresh
 * array.
 */
package unnamed;

public enum PlaybackSpeed {
    LOW(0.5f),
    NORMAL(1.0f),
    HIGH(1.5f);
    
    public final float multiplier;

    PlaybackSpeed(float multiplier) {
        this.multiplier = multiplier;
    }

    public static PlaybackSpeed[] allValues() {
        return new PlaybackSpeed[]{LOW, NORMAL, HIGH};
    }
}
