package renmevan.sketsa.util;

/**
 * The preset zoom steps of the canvas.
 */
public final class ZoomUtilities {

    /**
     * Must stay ascending; both searches rely on it.
     */
    private static final double[] PRESETS = {
        0.05, 0.10, 0.25, 0.50, 0.75, 1.0, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0
    };

    private ZoomUtilities() {
    }

    /**
     * Returns the first preset above the current zoom factor.
     * @param current the current zoom factor
     * @return the next larger preset, or current when there is none
     */
    public static double getNextZoomIn(double current) {
        for (double z : PRESETS) {
            // Strictly above: 1.0 gives 1.5, 1.2 gives 1.5; 8.0 and above stay unchanged.
            if (z > current) {
                return z;
            }
        }
        return current;
    }

    /**
     * Returns the largest preset below the current zoom factor.
     * @param current the current zoom factor
     * @return the next smaller preset, or current when there is none
     */
    public static double getNextZoomOut(double current) {
        for (int i = PRESETS.length - 1; i >= 0; i--) {
            // Strictly below: 1.0 gives 0.75; 0.05 and below stay unchanged.
            if (PRESETS[i] < current) {
                return PRESETS[i];
            }
        }
        return current;
    }
}
