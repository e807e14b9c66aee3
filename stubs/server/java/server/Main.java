package server;

/**
 * Starts the three stand-in servers on 127.0.0.1 and keeps them running.
 * <pre>
 *   java server.Main [apiPort [chatPort [ttsPort]]]
 * </pre>
 * Ports also come from -Dserver.api.port, -Dserver.chat.port and -Dserver.tts.port; the defaults
 * are 18080, 18081 and 18082. The app is pointed here with the printed -D settings.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        int apiPort = port(args, 0, "server.api.port", Servers.DEFAULT_API_PORT);
        int chatPort = port(args, 1, "server.chat.port", Servers.DEFAULT_CHAT_PORT);
        int ttsPort = port(args, 2, "server.tts.port", Servers.DEFAULT_TTS_PORT);
        Servers servers = Servers.start(apiPort, chatPort, ttsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("API server:    " + servers.apiUrl());
        System.out.println("Chat server:   " + servers.chatUrl());
        System.out.println("Speech server: " + servers.ttsUrl());
        System.out.println("App settings:  -D" + Servers.API_URL_PROPERTY + "=" + servers.apiUrl()
                + " -D" + Servers.CHAT_URL_PROPERTY + "=" + servers.chatUrl()
                + " -D" + Servers.TTS_URL_PROPERTY + "=" + servers.ttsUrl());
        Thread.currentThread().join();
    }

    private static int port(String[] args, int index, String property, int fallback) {
        if (args.length > index) {
            return Integer.parseInt(args[index]);
        }
        return Integer.getInteger(property, fallback);
    }
}
