// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no Maven
// registry serves. Only the members the project calls: the collection switch, held in memory.
package com.google.firebase.perf;

public class FirebasePerformance {

    private static FirebasePerformance instance;

    private volatile boolean performanceCollectionEnabled = true;

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        performanceCollectionEnabled = enable;
    }
}
