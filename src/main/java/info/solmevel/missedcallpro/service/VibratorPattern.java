package info.solmevel.missedcallpro.service;

/**
 * The vibration every reminder plays once.
 */
public final class VibratorPattern {

    /**
     * Off and on times in milliseconds, starting with the wait before the first buzz.
     */
    public static final long[] pattern = { 0, 500, 250, 500 };

    private VibratorPattern() {
        // Avoid to instance this class
    }
}
