/*
 * Robolectric tests that drive SaveDocumentActivity through one picker round trip each, with files
 * from the TemporaryFolder rule so every test starts fresh. open plays the caller's part and turns
 * the intent it starts into a running activity. picker reads the request the activity then
 * started. answer feeds a picker result back on request code 41 and waits for the activity to
 * finish, then returns the last message logged under "UnityPlayer". The tests cover export,
 * import, cancel, errors, the size limit, recreation and the manifest.
 */
package com.elnoro.save;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SaveDocumentActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Unity's part: calls open from a plain activity, and creates the activity that it starts. */
    static ActivityController<SaveDocumentActivity> open(final String gameObject, final String path, final boolean export) {
        // setup() brings the plain activity to resumed so it can start another one, and
        // getNextStartedActivity then yields exactly the intent that SaveDocumentActivity.open
        // started, which builds the activity under test.
        final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        SaveDocumentActivity.open(unity, gameObject, path, export);
        return Robolectric.buildActivity(SaveDocumentActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
    }

    /** The picker's result; returns what Unity then receives, or null if the activity does not finish. */
    static String answer(final Activity activity, final int resultCode, final File document) throws Exception {
        // 41 is the request code the tests treat as the picker's; a null document sends a result
        // with no intent at all.
        shadowOf(activity).callOnActivityResult(41, resultCode, document == null ? null : new Intent().setData(Uri.fromFile(document)));
        // Sleeps and idles the main looper in turn, up to 3000 times 10 ms (about 30 s), so a
        // result that arrives through posted work is still picked up.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final var logs = ShadowLog.getLogsForTag("UnityPlayer");
        // A null return means the activity never finished within the wait.
        return activity.isFinishing() ? logs.get(logs.size() - 1).msg : null;
    }

    private File file(final String text) throws Exception {
        // Files.writeString writes UTF-8 and returns the path it wrote.
        return Files.writeString(folder.newFile().toPath(), text).toFile();
    }

    private static String picker(final Activity activity) {
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Joins action, categories, type and title with spaces; absent values print as "null", as
        // the import test expects for the title.
        return intent.getAction() + " " + intent.getCategories() + " " + intent.getType() + " " + intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    @Test
    public void exportCopiesTheSaveIntoTheDocument() throws Exception {
        final File save = file("new save"), document = file("an older, longer save");
        final Activity activity = open("Saves", save.getPath(), true).get();
        assertEquals("android.intent.action.CREATE_DOCUMENT {android.intent.category.OPENABLE} application/octet-stream " + save.getName(), picker(activity));
        assertEquals("Saves.OnDocumentResult(exported)", answer(activity, Activity.RESULT_OK, document));
        // The document starts longer than the save, so this only passes if the old tail is
        // truncated, not merely overwritten.
        assertEquals("new save", Files.readString(document.toPath()));
    }

    @Test
    public void importCopiesTheDocumentOverTheSave() throws Exception {
        final File save = file("an older, longer save"), document = file("imported");
        final Activity activity = open("Saves", save.getPath(), false).get();
        assertEquals("android.intent.action.OPEN_DOCUMENT {android.intent.category.OPENABLE} */* null", picker(activity));
        assertEquals("Saves.OnDocumentResult(imported)", answer(activity, Activity.RESULT_OK, document));
        // As with export, the longer old save must be truncated.
        assertEquals("imported", Files.readString(save.toPath()));
    }

    @Test
    public void cancelErrorAndOtherRequests() throws Exception {
        final File save = file("save"), document = file("document");
        final Activity other = open("Saves", save.getPath(), false).get();
        // Request code 7 is not the picker's, so the activity must neither finish nor log
        // anything.
        shadowOf(other).callOnActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        assertEquals("Saves.OnDocumentResult(cancel)", answer(open("Saves", save.getPath(), false).get(), Activity.RESULT_CANCELED, document));
        // RESULT_OK without data counts as a cancel, like RESULT_CANCELED.
        assertEquals("Saves.OnDocumentResult(cancel)", answer(open("Saves", save.getPath(), false).get(), Activity.RESULT_OK, null));
        // Neither cancel may touch the save.
        assertEquals("save", Files.readString(save.toPath()));
        // The save path plus "x" names a file never created, so the export must report error.
        assertEquals("Saves.OnDocumentResult(error)", answer(open("Saves", save.getPath() + "x", true).get(), Activity.RESULT_OK, document));
    }

    @Test
    public void documentOverTheLimitIsAnError() throws Exception {
        final File save = file("save"), document = folder.newFile();
        try (var sparse = new RandomAccessFile(document, "rw")) {
            // (128L << 20) + 1 = 134,217,729 bytes, one past 128 MiB; setLength extends the file
            // without writing its contents.
            sparse.setLength((128L << 20) + 1);
        }
        assertEquals("Saves.OnDocumentResult(error)", answer(open("Saves", save.getPath(), false).get(), Activity.RESULT_OK, document));
        // The save keeps its 4 bytes, so nothing was copied.
        assertEquals(4, save.length());
    }

    @Test
    public void recreatedActivityStartsNoSecondPickerAndStillAnswers() throws Exception {
        // An empty document makes the exported content exactly "save".
        final File save = file("save"), document = file("");
        final ActivityController<SaveDocumentActivity> controller = open("Saves", save.getPath(), true);
        // Drains the first picker request, so the loop below only sees requests started after
        // recreation.
        picker(controller.get());
        final Activity recreated = controller.recreate().get();
        for (var started = shadowOf(recreated).getNextStartedActivityForResult(); started != null; started = shadowOf(recreated).getNextStartedActivityForResult()) {
            assertNotEquals(41, started.requestCode);
        }
        assertEquals("Saves.OnDocumentResult(exported)", answer(recreated, Activity.RESULT_OK, document));
        assertEquals("save", Files.readString(document.toPath()));
    }

    @Test
    public void manifestDeclaresTheActivityAndAMissingPickerIsAnError() {
        // With checkActivities on, starting an intent no activity resolves throws, so the activity
        // must be declared and the picker start fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(open("Saves", "save", true).get().isFinishing());
        assertEquals("Saves.OnDocumentResult(error)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
