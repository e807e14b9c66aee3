package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Stand-ins for the three servers the app talks to, on 127.0.0.1: the app's API
 * (WebServerService), the chat bot (ChatWebServerService) and the speech service
 * (CereTTSWebServerService). Tests start them in-process:
 * <pre>
 *   Servers servers = Servers.start(0);   // free ports
 *   servers.useInApp();                   // points the app's endpoint properties here
 *   ...
 *   servers.stop();
 * </pre>
 * Content comes from data.json (see {@link #loadData()}); state lives in memory for the life of
 * the instance.
 */
public final class Servers {

    public static final int DEFAULT_API_PORT = 18080;
    public static final int DEFAULT_CHAT_PORT = 18081;
    public static final int DEFAULT_TTS_PORT = 18082;

    /** The system properties the app reads for its endpoints. */
    public static final String API_URL_PROPERTY = "xeropan.api.url";
    public static final String CHAT_URL_PROPERTY = "xeropan.chat.url";
    public static final String TTS_URL_PROPERTY = "xeropan.tts.url";
    /** Where the content file is, when not the default stubs/server/data.json. */
    public static final String DATA_PROPERTY = "xeropan.server.data";

    private static final String HOST = "127.0.0.1";

    private final HttpServer api;
    private final HttpServer chat;
    private final HttpServer tts;
    private final ExecutorService executor;
    private final Path audioDir;
    private final Store store;

    private Servers(int apiPort, int chatPort, int ttsPort, JsonObject data) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        audioDir = Files.createTempDirectory("speech");
        store = new Store(data);
        InetAddress host = InetAddress.getByName(HOST);

        api = HttpServer.create(new InetSocketAddress(host, apiPort), 0);
        api.createContext("/", new ApiServer(store).router());
        api.setExecutor(executor);

        chat = HttpServer.create(new InetSocketAddress(host, chatPort), 0);
        chat.createContext("/", new ChatServer(data.getAsJsonObject("chat"), store::userIdByToken).router());
        chat.setExecutor(executor);

        tts = HttpServer.create(new InetSocketAddress(host, ttsPort), 0);
        SpeechServer speech = new SpeechServer(audioDir);
        tts.createContext("/", speech.router());
        tts.setExecutor(executor);
        speech.setBaseUrl(ttsUrl());
        store.setBaseUrls(apiUrl(), ttsUrl());

        api.start();
        chat.start();
        tts.start();
    }

    /** Starts all three on free ports when port is 0, otherwise on port, port+1 and port+2. */
    public static Servers start(int port) {
        return port == 0 ? start(0, 0, 0) : start(port, port + 1, port + 2);
    }

    public static Servers start(int apiPort, int chatPort, int ttsPort) {
        try {
            return new Servers(apiPort, chatPort, ttsPort, loadData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL of the API, as WebServerService's endpoint (ends with "/api/1/"). */
    public String apiUrl() {
        return "http://" + HOST + ":" + apiPort() + ApiServer.PREFIX + "/";
    }

    public String chatUrl() {
        return "http://" + HOST + ":" + chatPort();
    }

    public String ttsUrl() {
        return "http://" + HOST + ":" + ttsPort();
    }

    public int apiPort() {
        return api.getAddress().getPort();
    }

    public int chatPort() {
        return chat.getAddress().getPort();
    }

    public int ttsPort() {
        return tts.getAddress().getPort();
    }

    /** Sets the app's endpoint properties to these servers. */
    public Servers useInApp() {
        System.setProperty(API_URL_PROPERTY, apiUrl());
        System.setProperty(CHAT_URL_PROPERTY, chatUrl());
        System.setProperty(TTS_URL_PROPERTY, ttsUrl());
        return this;
    }

    /** The in-memory state (users, results, purchases...), for tests that look at it. */
    public Store store() {
        return store;
    }

    public void stop() {
        api.stop(0);
        chat.stop(0);
        tts.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(audioDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // the temp files go with the JVM's temp dir
        }
    }

    /**
     * The content file: the system property xeropan.server.data, else stubs/server/data.json
     * (from the working directory or its parents), else data.json on the class path.
     */
    static JsonObject loadData() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        if (property != null) {
            return parse(Files.readString(Paths.get(property)));
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/server/data.json");
            if (Files.exists(candidate)) {
                return parse(Files.readString(candidate));
            }
            dir = dir.getParent();
        }
        try (InputStream in = Servers.class.getResourceAsStream("/data.json")) {
            if (in == null) {
                throw new IOException("data.json not found: set -D" + DATA_PROPERTY + "=<path>");
            }
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
