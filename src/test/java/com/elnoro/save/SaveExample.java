/*
 * Runs one export or import from the system properties gameObject, path, export and document, and
 * prints what the caller receives; leaving document unset answers as a cancelled picker.
 */
package com.elnoro.save;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: plays Unity's part in one export or import. */
@RunWith(RobolectricTestRunner.class)
public class SaveExample {
    @Test
    public void run() throws Exception {
        final String document = System.getProperty("document");
        // Boolean.getBoolean is true only when the "export" property equals "true", ignoring case.
        final Activity activity = SaveDocumentActivityTest.open(System.getProperty("gameObject"), System.getProperty("path"), Boolean.getBoolean("export")).get();
        System.out.println("Unity received: " + SaveDocumentActivityTest.answer(activity, document == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, document == null ? null : new File(document)));
    }
}
