package renmevan.sketsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The application's name, version and messages come from the module's bundles.
 */
public class ApplicationTest {

    @Test
    public void readsNameVersionAndMessagesFromBundles() {
        assertEquals("SVG Editor", Application.getName());
        assertEquals("SVG Editor - Vector Drawing 1.0", Application.getFullNameVersion());
        assertFalse(Application.isBeta());
        assertNotNull(Application.getIconImage());
        assertEquals("Out of Memory", Application.getMessage("MSG_OutOfMemoryError.Title"));
    }
}
