// Stand-in for Firebase Realtime Database: DatabaseError, the argument of
// ChildEventListener.onCancelled. The in-memory stand-in never cancels a listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
