/*
 * Answers the app's Dropbox file calls from a local folder, checking the bearer token first and
 * choosing the call by the path after /2/files/. Unlike Dropbox, it reads only the arguments used
 * here, so list_folder's recursive and limit are ignored, and a page's size comes from setPageSize
 * instead.
 */
package standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Dropbox API server, which cannot be reached here. It serves a local folder over
 * HTTPS on 127.0.0.1:443 for the calls that the app makes (list_folder, list_folder/continue,
 * search, download, get_thumbnail), with metadata read from the files themselves. Only tokens that
 * issueToken() handed out are accepted; any other gets the API's invalid_access_token answer. The
 * test JVM reaches it through stubs/dropbox/hosts and trusts its certificate through
 * com/dropbox/core/trusted-certs.raw.
 */
public class DropboxServerStandIn {
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final Set<String> THUMBNAIL_EXTENSIONS =
            Set.of("jpg", "jpeg", "png", "tiff", "tif", "gif", "bmp");
    private static final Pattern THUMBNAIL_SIZE = Pattern.compile("w(\\d+)h(\\d+)");

    private final File mRoot;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final JsonFactory mJson = new JsonFactory();
    private volatile int mPageSize = 500;
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    public DropboxServerStandIn(File root) {
        mRoot = root;
    }

    /** How many entries one list_folder page holds at most. */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.add(token);
        return token;
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = DropboxServerStandIn.class.getResourceAsStream("/standin.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/2/files/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !mTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                sendError(exchange, 401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
                return;
            }
            // RPC calls carry their argument in the body, download-style calls in a header.
            String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            if (argument == null) {
                argument = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> arg = parse(argument);
            switch (exchange.getRequestURI().getPath().substring("/2/files/".length())) {
                case "list_folder":
                    listFolder(exchange, arg.get("path"), 0);
                    break;
                case "list_folder/continue": {
                    String cursor = arg.get("cursor");
                    int colon = cursor.indexOf(':');
                    // Dropbox cursors are opaque, but this one is the next offset and the folder
                    // path, for example 500:/docs. Only the first colon splits it, so a path that
                    // contains a colon still comes back whole.
                    listFolder(exchange, cursor.substring(colon + 1), Integer.parseInt(cursor.substring(0, colon)));
                    break;
                }
                case "search":
                    search(exchange, arg);
                    break;
                case "download":
                    download(exchange, arg.get("path"));
                    break;
                case "get_thumbnail":
                    thumbnail(exchange, arg);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Unknown call".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The cursor holds where the next page starts and the folder's path. */
    private void listFolder(HttpExchange exchange, String path, int offset) throws IOException {
        File folder = find(exchange, path, true);
        if (folder == null) {
            return;
        }
        File[] entries = folder.listFiles();
        Arrays.sort(entries);
        int end = Math.min(entries.length, offset + mPageSize);
        sendJson(exchange, json -> {
            json.writeStartObject();
            json.writeArrayFieldStart("entries");
            for (int i = offset; i < end; i++) {
                writeMetadata(json, entries[i]);
            }
            json.writeEndArray();
            json.writeStringField("cursor", end + ":" + path);
            json.writeBooleanField("has_more", end < entries.length);
            json.writeEndObject();
        });
    }

    private void search(HttpExchange exchange, Map<String, String> arg) throws IOException {
        File folder = find(exchange, arg.get("path"), true);
        if (folder == null) {
            return;
        }
        List<File> found;
        try (Stream<Path> tree = Files.walk(folder.toPath())) {
            found = tree.skip(1).sorted().map(Path::toFile)
                    .filter(f -> matches(f.getName(), arg.getOrDefault("query", "")))
                    .collect(Collectors.toList());
        }
        int start = Integer.parseInt(arg.getOrDefault("start", "0"));
        int end = Math.min(found.size(), start + Integer.parseInt(arg.getOrDefault("max_results", "100")));
        sendJson(exchange, json -> {
            json.writeStartObject();
            json.writeArrayFieldStart("matches");
            for (int i = start; i < end; i++) {
                json.writeStartObject();
                json.writeObjectFieldStart("match_type");
                json.writeStringField(".tag", "filename");
                json.writeEndObject();
                json.writeFieldName("metadata");
                writeMetadata(json, found.get(i));
                json.writeEndObject();
            }
            json.writeEndArray();
            json.writeBooleanField("more", end < found.size());
            json.writeNumberField("start", end);
            json.writeEndObject();
        });
    }

    /**
     * The query is split on spaces into tokens, each of which must begin a word of the name; all
     * but the last must also end one, the last matches as a prefix.
     */
    private static boolean matches(String name, String query) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        String[] tokens = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (int t = 0; t < tokens.length; t++) {
            if (!containsWord(lowerName, tokens[t], t == tokens.length - 1)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsWord(String name, String token, boolean prefix) {
        for (int i = name.indexOf(token); i >= 0; i = name.indexOf(token, i + 1)) {
            int end = i + token.length();
            boolean starts = i == 0 || token.isEmpty() || !Character.isLetterOrDigit(token.charAt(0))
                    || !Character.isLetterOrDigit(name.charAt(i - 1));
            boolean ends = prefix || end == name.length() || !Character.isLetterOrDigit(name.charAt(end));
            if (starts && ends) {
                return true;
            }
        }
        return false;
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        File file = find(exchange, path, false);
        if (file == null) {
            return;
        }
        sendContent(exchange, file, Files.readAllBytes(file.toPath()));
    }

    /** A JPEG of the image scaled down to fit the requested size, e.g. w64h64. */
    private void thumbnail(HttpExchange exchange, Map<String, String> arg) throws IOException {
        File file = find(exchange, arg.get("path"), false);
        if (file == null) {
            return;
        }
        String name = file.getName();
        BufferedImage image = THUMBNAIL_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))
                ? ImageIO.read(file) : null;
        if (image == null) {
            sendError(exchange, 409, "unsupported_extension/", "{\".tag\":\"unsupported_extension\"}");
            return;
        }
        // The format argument is never read, so the answer is always JPEG, where Dropbox gives PNG
        // when png is asked for.
        Matcher size = THUMBNAIL_SIZE.matcher(arg.getOrDefault("size", "w64h64"));
        size.matches();
        double scale = Math.min(1.0, Math.min(Double.parseDouble(size.group(1)) / image.getWidth(),
                Double.parseDouble(size.group(2)) / image.getHeight()));
        BufferedImage thumbnail = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.drawImage(image, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "jpg", jpeg);
        sendContent(exchange, file, jpeg.toByteArray());
    }

    /**
     * Finds a path as Dropbox does, ignoring case; "" is the root. Gives the folder or file there,
     * or null after answering path/not_found.
     */
    private File find(HttpExchange exchange, String path, boolean folder) throws IOException {
        File file = mRoot;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            File[] children = file.listFiles();
            file = children == null ? null : Arrays.stream(children)
                    .filter(child -> child.getName().equalsIgnoreCase(segment)).findFirst().orElse(null);
            if (file == null) {
                break;
            }
        }
        // A file where a folder is wanted, or a folder where a file is wanted, is answered here
        // with path/not_found, where Dropbox answers path/not_folder or path/not_file.
        if (file == null || file.isDirectory() != folder) {
            sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return null;
        }
        return file;
    }

    /** ".tag" must come first, or the SDK builds a plain Metadata. */
    private void writeMetadata(JsonGenerator json, File file) throws IOException {
        String display = "/" + mRoot.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        json.writeStartObject();
        json.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
        json.writeStringField("name", file.getName());
        // The id is a hash of the lowercased path, so a moved or renamed file gets a new id,
        // unlike on Dropbox, where the id stays with the file. The rev is likewise built from the
        // modification time, not from a stored revision.
        json.writeStringField("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()));
        json.writeStringField("path_lower", display.toLowerCase(Locale.ROOT));
        json.writeStringField("path_display", display);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            json.writeStringField("client_modified", modified);
            json.writeStringField("server_modified", modified);
            json.writeStringField("rev", String.format("%012x", file.lastModified()));
            json.writeNumberField("size", file.length());
        }
        json.writeEndObject();
    }

    /** Reads a flat JSON object; a union value such as {".tag":"jpeg"} gives its tag. */
    private Map<String, String> parse(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        try (JsonParser parser = mJson.createParser(text)) {
            parser.nextToken();
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                if (parser.nextToken() == JsonToken.START_OBJECT) {
                    while (parser.nextToken() == JsonToken.FIELD_NAME) {
                        boolean tag = ".tag".equals(parser.getCurrentName());
                        parser.nextToken();
                        if (tag) {
                            values.put(name, parser.getText());
                        }
                        parser.skipChildren();
                    }
                } else {
                    values.put(name, parser.getText());
                    parser.skipChildren();
                }
            }
        }
        return values;
    }

    private interface JsonWriter {
        void write(JsonGenerator json) throws IOException;
    }

    /** Non-ASCII is escaped, so that the JSON can also go into a header. */
    private byte[] json(JsonWriter writer) throws IOException {
        StringWriter text = new StringWriter();
        try (JsonGenerator json = mJson.createGenerator(text)) {
            json.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
            writer.write(json);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange exchange, JsonWriter writer) throws IOException {
        send(exchange, 200, "application/json", json(writer));
    }

    /** Download-style answers carry the file's metadata in a header, the content in the body. */
    private void sendContent(HttpExchange exchange, File file, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Dropbox-API-Result", new String(json(json -> writeMetadata(json, file)), StandardCharsets.US_ASCII));
        send(exchange, 200, "application/octet-stream", content);
    }

    private void sendError(HttpExchange exchange, int status, String summary, String error) throws IOException {
        send(exchange, status, "application/json", ("{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
