// Stand-in for Firebase Storage: StorageReference, a path in the in-memory store. putFile reads the
// bytes behind a file: or content: URI through the app's ContentResolver and keeps them there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {

    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = path;
    }

    /** The reference at the given relative path; leading, trailing and doubled slashes are ignored. */
    public StorageReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(segments(pathString));
        return new StorageReference(childPath);
    }

    /**
     * Reads the whole file behind the URI and stores it at this path. The returned task has
     * succeeded, or failed with an Exception whose cause says why the URI could not be read.
     * Its listeners are called on the main thread.
     */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext()
                .getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("No content behind " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            FirebaseStorage.store(path, out.toByteArray());
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(new Exception("Could not upload " + uri + " to /" + String.join("/", path), e));
        }
        return new UploadTask(source.getTask());
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }
}
