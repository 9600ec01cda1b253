package renmevan.sketsa.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The zoom in and zoom out steps.
 */
public class ZoomUtilitiesTest {

    @Test
    public void zoomInGoesToTheNextPreset() {
        assertEquals(1.5, ZoomUtilities.getNextZoomIn(1.0), 0);
        assertEquals(1.0, ZoomUtilities.getNextZoomIn(0.8), 0);
        assertEquals(8.0, ZoomUtilities.getNextZoomIn(8.0), 0);
    }

    @Test
    public void zoomOutGoesToThePreviousPreset() {
        assertEquals(0.75, ZoomUtilities.getNextZoomOut(1.0), 0);
        assertEquals(1.0, ZoomUtilities.getNextZoomOut(1.2), 0);
        assertEquals(0.05, ZoomUtilities.getNextZoomOut(0.05), 0);
    }
}
