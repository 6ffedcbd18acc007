/*
 * Stand-in process for the servers the program talks to that this machine can't have.
 * MongoDB: de.bwaldvogel mongo-java-server with its memory backend on 127.0.0.1:27017.
 * The platform's remote hosts (IAM, ...): RemoteHosts on 127.0.0.1:18090.
 */
package com.drarenor.athena.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.net.ServerSocket;

public final class Stubs {

    public static final int MONGO_PORT = Integer.getInteger("stubs.mongoPort", 27017);

    private static boolean started;

    private Stubs() {
    }

    /** Starts every stand-in once per JVM; a port already served (the stand-ins run alone) is left as it is. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        if (free(MONGO_PORT)) {
            new MongoServer(new MemoryBackend()).bind("127.0.0.1", MONGO_PORT);
        }
        if (free(RemoteHosts.PORT)) {
            RemoteHosts.start();
        }
        started = true;
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-ins up: mongo 127.0.0.1:" + MONGO_PORT + ", remote hosts 127.0.0.1:" + RemoteHosts.PORT);
        Thread.currentThread().join();
    }
}
