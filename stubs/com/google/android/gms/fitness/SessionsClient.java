package com.google.android.gms.fitness;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit's sessions (a Google service that cannot be had here): keeps the
 * sessions it is given in memory and, like the service, refuses one that ends before it starts.
 */
public class SessionsClient {

    public static final class Session {
        public final long startMillis;
        public final long endMillis;
        public final int repetitions;

        Session(long startMillis, long endMillis, int repetitions) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.repetitions = repetitions;
        }
    }

    private final List<Session> sessions = new ArrayList<>();

    public synchronized void insertSession(long startMillis, long endMillis, int repetitions) {
        if (endMillis < startMillis) {
            throw new IllegalArgumentException("Session ends before it starts");
        }
        sessions.add(new Session(startMillis, endMillis, repetitions));
    }

    public synchronized List<Session> getSessions() {
        return new ArrayList<>(sessions);
    }
}
