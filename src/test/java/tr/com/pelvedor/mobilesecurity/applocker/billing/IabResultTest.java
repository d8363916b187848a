/*
 * Checks how IabHelper turns billing response codes into text, and how IabResult and IabException
 * build their messages from a code and an optional message.
 */
package tr.com.pelvedor.mobilesecurity.applocker.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;

public class IabResultTest extends AppTest {

    @Test
    public void responseDescriptions() {
        assertEquals("OK", IabHelper.getResponseDesc(0));
        assertEquals("Item not owned", IabHelper.getResponseDesc(8));
        assertEquals("Remote exception", IabHelper.getResponseDesc(IabHelper.IABHELPER_REMOTE_EXCEPTION));
        assertEquals("Send intent failed", IabHelper.getResponseDesc(IabHelper.IABHELPER_SEND_INTENT_FAILED));
        // Codes with no entry, such as 9 or -1, fall back to Unknown response followed by the
        // number.
        assertEquals("Unknown response 9", IabHelper.getResponseDesc(9));
        assertEquals("Unknown response -1", IabHelper.getResponseDesc(-1));
    }

    @Test
    public void resultMessagesAndSuccess() {
        // A null or blank message is replaced by the code's description alone.
        assertEquals("User canceled", new IabResult(1, null).getMessage());
        assertEquals("User canceled", new IabResult(1, " ").getMessage());
        // A real message keeps its text and gets the description appended in brackets; code 6
        // reads as Error.
        assertEquals("Timeout (response: Error)", new IabResult(6, "Timeout").getMessage());
        assertTrue(new IabResult(0, "").isSuccess());
        assertFalse(new IabResult(0, "").isFailure());
        assertTrue(new IabResult(1, "").isFailure());
        assertTrue(new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION, "").isFailure());

        // The exception carries an IabResult built from the same code and message, so both report
        // the same text and response; the cause does not change them.
        IabException e = new IabException(6, "Timeout", new RuntimeException());
        assertEquals("Timeout (response: Error)", e.getMessage());
        assertEquals(6, e.getResult().getResponse());
    }
}
