package server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the speech service the chat calls (CereTTSWebServerService, XML both ways).
 * POST /speak takes the request XML (token, voice, text, format), speaks the text with Debian's
 * espeak-ng into a wav file and answers its URL the way the app's XmlInterceptor expects:
 * an XML declaration followed by {@code <url>...</url>}. GET /audio/{file} serves the file.
 * GET /say?text=... speaks a text straight into the answer: the API's words and listening tests
 * link their audio there.
 */
final class SpeechServer {

    private static final String XML_DECLARATION = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>";
    private static final Pattern FILE_NAME = Pattern.compile("[0-9a-f]{40}\\.wav");

    private final Path audioDir;
    private String baseUrl;

    SpeechServer(Path audioDir) {
        this.audioDir = audioDir;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    Http.Router router() {
        return new Http.Router("")
                .add("POST", "/speak", this::speak)
                .add("GET", "/say", this::say)
                .add("GET", "/audio/{file}", this::audio);
    }

    private Http.Response speak(Http.Request request) throws Exception {
        Map<String, String> values = readXml(request.body);
        String text = values.get("text");
        if (text == null || text.isBlank()) {
            return Http.Response.text(400, "text/xml; charset=utf-8", XML_DECLARATION + "<error>no text</error>");
        }
        String voice = values.getOrDefault("voice", "");
        String name = sha1(voice + "\n" + text) + ".wav";
        Path file = audioDir.resolve(name);
        if (!Files.exists(file)) {
            String error = espeak(text, file);
            if (error != null) {
                return Http.Response.text(503, "text/xml; charset=utf-8", XML_DECLARATION + "<error>" + escape(error) + "</error>");
            }
        }
        return Http.Response.text(200, "text/xml; charset=utf-8", XML_DECLARATION + "<url>" + escape(baseUrl + "/audio/" + name) + "</url>");
    }

    private Http.Response say(Http.Request request) throws Exception {
        String text = request.query.get("text");
        if (text == null || text.isBlank()) {
            return Http.Response.text(400, "text/plain", "no text");
        }
        String name = sha1("\n" + text) + ".wav";
        Path file = audioDir.resolve(name);
        if (!Files.exists(file)) {
            String error = espeak(text, file);
            if (error != null) {
                return Http.Response.text(503, "text/plain", error);
            }
        }
        return new Http.Response(200, "audio/wav", Files.readAllBytes(file));
    }

    private Http.Response audio(Http.Request request) throws IOException {
        String name = request.param("file");
        Path file = audioDir.resolve(name);
        if (!FILE_NAME.matcher(name).matches() || !Files.exists(file)) {
            return Http.Response.text(404, "text/plain", "no such audio");
        }
        return new Http.Response(200, "audio/wav", Files.readAllBytes(file));
    }

    /** Runs espeak-ng; returns null on success, otherwise what went wrong. */
    private String espeak(String text, Path file) {
        Path partial = file.resolveSibling(file.getFileName() + ".part");
        try {
            Process process = new ProcessBuilder("espeak-ng", "-v", "en-us", "-w", partial.toString(), "--", text)
                    .redirectErrorStream(true)
                    .start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "espeak-ng timed out";
            }
            if (process.exitValue() != 0 || !Files.exists(partial)) {
                return "espeak-ng failed: " + output.trim();
            }
            Files.move(partial, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return null;
        } catch (IOException e) {
            return "espeak-ng could not run: " + e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "interrupted";
        }
    }

    /**
     * Every element with only text inside, and every attribute, by lower-case name. The request's
     * element names follow the app's SpeakRequest, so they are read without assuming a root.
     */
    static Map<String, String> readXml(String xml) throws Exception {
        Map<String, String> values = new HashMap<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        collect(document.getDocumentElement(), values);
        return values;
    }

    private static void collect(Element element, Map<String, String> values) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            values.putIfAbsent(attribute.getNodeName().toLowerCase(), attribute.getNodeValue());
        }
        NodeList children = element.getChildNodes();
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                hasElements = true;
                collect((Element) children.item(i), values);
            }
        }
        if (!hasElements) {
            values.putIfAbsent(element.getTagName().toLowerCase(), element.getTextContent());
        }
    }

    private static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
