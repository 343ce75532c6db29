// Stand-in for Firebase Realtime Database: ChildEventListener, told of the children of one node
// (see Query.addChildEventListener). Calls arrive on the main thread.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Part of the listener's shape; this in-memory stand-in never reports moves. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Part of the listener's shape; this in-memory stand-in has no access rules, so never cancels. */
    void onCancelled(DatabaseError error);
}
