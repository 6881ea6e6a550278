/*
 * Copies bytes between an app-local file and a document the user picks in the system picker,
 * reporting the outcome to a Unity object. open packs the receiver name, path and direction into
 * an intent and starts this activity. onCreate shows a create picker to export or an open picker
 * to import. onActivityResult copies on a background thread, then complete sends the result string
 * and finishes. Imports go to a ".tmp" sibling that is renamed over the path only after a full
 * copy.
 */
package com.elnoro.save;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Transient activity that copies a file between the app's sandboxed path and a document the user picks with the Android file picker.
 */
public class SaveDocumentActivity extends Activity {
    /**
     * Name of the Unity GameObject that receives OnDocumentResult. Fields are reread from the
     * intent on each onCreate, so they survive recreation.
     */
    private String target;
    private String path;
    private boolean exporting;

    public static void open(final Activity activity, final String target, final String path, final boolean export) {
        final Intent intent = new Intent(activity, SaveDocumentActivity.class);
        intent.putExtra("target", target)
                .putExtra("path", path)
                .putExtra("exporting", export);
        // Posting to the UI thread lets callers invoke open from a non-UI thread.
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }

    /**
     * Sends "error", "cancel", "exported" or "imported" to the receiver, then closes the activity.
     */
    private void complete(final String result) {
        UnityPlayer.UnitySendMessage(target, "OnDocumentResult", result);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        target = getIntent().getStringExtra("target");
        path = getIntent().getStringExtra("path");
        exporting = getIntent().getBooleanExtra("exporting", false);

        // After recreation the first picker is still pending, so launching again would open a
        // second one.
        if (savedInstanceState != null) {
            return;
        }
        try {
            final Intent intent = new Intent(exporting ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(exporting ? "application/octet-stream" : "*/*");
            if (exporting) {
                // Proposes the local file name, so a path ending in save.dat suggests "save.dat".
                intent.putExtra(Intent.EXTRA_TITLE, new File(path).getName());
            }
            // Request code 41 lets onActivityResult ignore unrelated results.
            startActivityForResult(intent, 41);
        }
        catch (final Exception error) {
            complete("error");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 41) {
            return;
        }
        // A dismissed picker or a result with no URI is reported as a cancel.
        if (resultCode != RESULT_OK || intent == null || intent.getData() == null) {
            complete("cancel");
            return;
        }

        new Thread(() -> {
            // Exporting reads the local file and writes the document in truncate mode ("wt").
            // Importing reads the document into path + ".tmp".
            try (final InputStream input = exporting ? new FileInputStream(path) : getContentResolver().openInputStream(intent.getData()); final OutputStream output = exporting ? getContentResolver().openOutputStream(intent.getData(), "wt") : new FileOutputStream(path + ".tmp")) {
                if (input == null || output == null) {
                    throw new IOException("No document stream");
                }

                final byte[] buffer = new byte[32768];
                long total = 0;
                for (; ; ) {
                    final int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // The 128 MiB cap is checked before writing, so no more than 128 MiB is ever
                    // written.
                    if (total > 128L * 1024L * 1024L) {
                        throw new IOException("Document too large");
                    }
                    output.write(buffer, 0, read);
                }
            }
            catch (final Exception error) {
                // Deletes a partial import so a later attempt starts clean.
                if (!exporting) {
                    new File(path + ".tmp").delete();
                }
                runOnUiThread(() -> complete("error"));
                return;
            }
            // Only a whole import replaces the save
            if (!exporting && !new File(path + ".tmp").renameTo(new File(path))) {
                runOnUiThread(() -> complete("error"));
                return;
            }
            // Report success only once both streams have been closed
            runOnUiThread(() -> complete(exporting ? "exported" : "imported"));
        }).start();
    }
}
