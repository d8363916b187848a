/*
 * Checks the static path helpers in FileNames: splitting a path at its extension, and null-aware
 * comparison and emptiness tests on strings.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;

public class FileNamesTest extends AppTest {
    @Test
    public void namesAndExtensionsOfPaths() {
        // Only the last dot counts, so "IMG_1.2.jpg" keeps ".2" in the stripped name and yields
        // ".jpg", dot included, as the extension.
        assertEquals("/sdcard/DCIM/IMG_1.2", FileNames.stripExtension("/sdcard/DCIM/IMG_1.2.jpg"));
        assertEquals("/sdcard/photo", FileNames.stripExtension("/sdcard/photo"));
        // Null gives "" from stripExtension but null from getExtension, while a path with no dot
        // gives an empty extension.
        assertEquals("", FileNames.stripExtension(null));
        assertEquals(".jpg", FileNames.getExtension("/sdcard/DCIM/IMG_1.2.jpg"));
        assertNull(FileNames.getExtension(null));
        assertEquals("", FileNames.getExtension("/sdcard/photo"));
    }

    @Test
    public void nullSafeComparisons() {
        assertTrue(FileNames.equalsNullSafe(null, null));
        assertFalse(FileNames.equalsNullSafe(null, "a"));
        assertFalse(FileNames.equalsNullSafe("a", null));
        assertTrue(FileNames.equalsNullSafe("a", new String("a")));
        assertFalse(FileNames.equalsNullSafe("a", "A"));
        assertTrue(FileNames.isNullOrEmpty(null) && FileNames.isNullOrEmpty(""));
        // A single space is not counted as empty; only null and "" are.
        assertFalse(FileNames.isNullOrEmpty(" "));
    }
}
