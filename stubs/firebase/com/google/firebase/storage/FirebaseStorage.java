// Stand-in for Firebase Storage: FirebaseStorage, one in-memory store of uploaded files per process,
// keyed by path ("Vendor/Signup/<number>/Aadhar/<name>").
package com.google.firebase.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the store. */
    public StorageReference getReference() {
        return new StorageReference(new ArrayList<>());
    }

    /** Test hook: a copy of the bytes uploaded to that path, or null if nothing was. */
    public static byte[] storedBytes(String path) {
        byte[] bytes = FILES.get(String.join("/", StorageReference.segments(path)));
        return bytes == null ? null : bytes.clone();
    }

    static void store(List<String> path, byte[] bytes) {
        FILES.put(String.join("/", path), bytes);
    }
}
