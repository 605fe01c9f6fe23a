package com.telmelio.android;

import com.telmelio.standin.StandInServer;

/**
 * Starts the stand-in server once and points the project's remote addresses at it
 * (system property telmelio.server), before the application is created.
 */
public final class StandInServerRule {

    private static StandInServer server;

    private StandInServerRule() {
    }

    public static synchronized StandInServer start() {
        if (server == null) {
            server = StandInServer.start();
        }
        System.setProperty("telmelio.server", server.url());
        return server;
    }
}
