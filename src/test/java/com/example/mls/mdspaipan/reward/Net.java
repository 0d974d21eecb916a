/*
 * Local servers for tests, and a wait that runs main-looper tasks so that BaseNetActivity
 * callbacks arrive.
 */
package com.example.mls.mdspaipan.reward;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.RewardServer;

/**
 * Servers on this machine for the tests, and waiting for answers on the main looper.
 */
final class Net
{
    private static String stubUrl;

    // stubs/RewardServer with stubs/replies.tsv, started once for the whole run on a free port.
    static synchronized String stub() throws IOException
    {
        // synchronized together with the null check starts the stub once per JVM. The replies path
        // is relative to the working directory.
        if (stubUrl == null)
        {
            int port = freePort();
            RewardServer.main(new String[] {String.valueOf(port), "stubs/replies.tsv"});
            stubUrl = "http://127.0.0.1:" + port + "/";
        }
        return stubUrl;
    }

    // A server that answers every request with the same body.
    static String answering(String body) throws IOException
    {
        // Port 0 lets the system pick a free port; the server is never stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> RewardServer.answer(ex, body));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // An address where nothing listens.
    static String closed() throws IOException
    {
        // freePort closes its socket before returning, so nothing listens on that port.
        return "http://127.0.0.1:" + freePort() + "/";
    }

    private static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 5 ms for up to 10 s, idling the main looper on each pass so posted Handler
        // results run. The final assert fails the test on timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in 10 s", done.getAsBoolean());
    }
}
