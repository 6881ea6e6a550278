/*
 * Passes as long as EntryPoint.stub(0) returns without throwing; nothing else is asserted.
 */
package np.dcc.protect;

import org.junit.Test;

public class EntryPointTest {
    @Test
    public void stubCallsIntoTheNativeLibrary() {
        EntryPoint.stub(0);
    }
}
