package com.zenladex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The tests' side of the host: what the game's JS receives, and a small HTTP server on 127.0.0.1. */
final class Host {
    private static final String JS_CALL = "cc.NativeCallbackHandler.call(";

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work (HTTP, verification) gets 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every string that the JS callback got, in order, as JS reads it (the bridge's escapes undone). */
    static List<String> received(int callback) {
        String prefix = JS_CALL + callback + ",'";
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                String literal = item.msg.substring(prefix.length(), item.msg.length() - 2);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < literal.length(); i++) {
                    text.append(literal.charAt(i) == '\\' ? literal.charAt(++i) : literal.charAt(i));
                }
                texts.add(text.toString());
            }
        }
        return texts;
    }

    /** The first string that the JS callback got, waiting for it. */
    static String js(int callback) {
        if (received(callback).isEmpty()) {
            await(() -> !received(callback).isEmpty());
        }
        return received(callback).get(0);
    }

    static void toastShows(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Answers each path with what the test put (404 otherwise), and keeps every request it got. */
    static final class LocalServer implements AutoCloseable {
        final Map<String, byte[]> answers = new ConcurrentHashMap<>();
        /** each request: its path, then "?" and its decoded query, then a line break and its body */
        final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        LocalServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery() + "\n" + body);
                byte[] answer = answers.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
                if (answer != null) {
                    exchange.getResponseBody().write(answer);
                }
                exchange.close();
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        void answer(String path, String text) {
            answers.put(path, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Serves as the slots server: Constants.getSlotsServer() points here. */
        LocalServer asSlotsServer() {
            System.setProperty("slots.server", url("/slots"));
            return this;
        }

        /** The "data" JSON of the n-th request, as the purchase verifications send it. */
        JSONObject data(int n) throws Exception {
            String request = requests.get(n);
            return new JSONObject(request.substring(request.indexOf("?data=") + 6, request.indexOf('\n')));
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
