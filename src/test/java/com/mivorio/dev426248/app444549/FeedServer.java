/*
 * Runs a JDK HttpServer on localhost that maps each request path onto a file in a folder. It also
 * gives the tests helpers that do what a device would: run a started RssService, deliver its
 * broadcasts and idle until the views catch up. Closing the server frees its port for the next
 * one.
 */
package com.mivorio.dev426248.app444549;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Serves the files of a folder on localhost (stubs/feeds by default, at the port of the feed URL
 * strings), and runs what Android would run around it.
 */
final class FeedServer implements AutoCloseable
{
    static final File FEEDS = new File("stubs/feeds");
    private final HttpServer server;

    FeedServer(File folder, int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The path is resolved under the folder, so GET /Rss65535.xml reads
            // stubs/feeds/Rss65535.xml.
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file answers 404; a length of -1 tells HttpServer that there is no body,
            // for missing and empty files alike.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
    }

    /** stubs/feeds, at the port that the feed URL strings name */
    FeedServer() throws IOException
    {
        // The port is read from the Rss65535 feed URL string, so requests to that URL reach this
        // server.
        this(FEEDS, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.Rss65535_rss_feed_url)).getPort());
    }

    String url(String path)
    {
        return "http://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    @Override
    public void close()
    {
        // Stops at once, so the next server can bind the same port.
        server.stop(0);
    }

    /**
     * Runs the RssService that a feed screen started, as Android would, delivers its broadcasts and
     * idles until the screen's grid shows the items stored.
     */
    static RecyclerView runStartedServiceAndList(Activity activity) throws InterruptedException
    {
        Intent intent = shadowOf(activity).getNextStartedService();
        // onHandleIntent runs synchronously on the test thread, so the feed is fetched and stored
        // before idling.
        Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The wait ends once every adapter item has a laid-out child, so all items must fit on
        // screen or the deadline runs out.
        idleUntil(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** Rss65535 opened while stubs/feeds is served, its started service run: its grid, laid out. */
    static RecyclerView openRss65535() throws Exception
    {
        // The server lives only for this call, which covers the service's fetch.
        try (FeedServer server = new FeedServer())
        {
            return runStartedServiceAndList(Robolectric.buildActivity(Rss65535.class).setup().get());
        }
    }

    /** Idles the main looper until the condition holds (the loaders query on a background thread). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException
    {
        // After ten seconds, this returns even if the condition still fails, leaving the caller's
        // assertions to report it; each round sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
