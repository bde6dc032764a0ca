/*
 * Every request goes through one handler that routes on the URI path. Any exception raised there
 * turns into a 500 carrying the exception text, and the exchange is closed either way. Template
 * ids come from the id query parameter, the Share path or a JSON body, and all pass through
 * file(). That method accepts only letters, digits, underscore, dot and hyphen, with no leading
 * dot. An unusable or missing id gives a 404, or is skipped in update checks. Download counts live
 * only in this instance's memory, and uploads take the lowest unused U### code.
 */
package cloudserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud template server that CloudTemplateManager calls (the .ashx API under
 * /TemplateCloud/API, and /API/GetDownloadUrl.ashx). It listens on 127.0.0.1 only and serves a
 * folder of templates: each template is <templateCode>.json (the template JSON, which also carries
 * templateName, categoryPath, serverVersion, sizes, description) with an optional preview
 * <templateCode>.png. The folder is read on every request, so its files are the server's state;
 * uploads are written into it. A missing folder answers 500. The templates it ships are in
 * stubs/cloudserver/templates. The app reaches it through the setting
 * CloudTemplateManager.PREF_SERVER_URL (prefs "cloud_template_prefs").
 */
public class CloudTemplateServer {
    public static final File SHIPPED = new File("stubs/cloudserver/templates");
    private static final String[] LISTED = {"templateCode", "templateName", "categoryPath", "serverVersion",
            "description", "widthMm", "heightMm", "dpi", "density", "backgroundColor", "createTime", "updateTime"};

    private final HttpServer http;
    private final File folder;
    private final Map<String, Integer> downloads = new HashMap<>();

    public CloudTemplateServer(File folder) throws IOException {
        this.folder = folder;
        // Port 0 lets the system pick a free port, and baseUrl() reads the bound port back, so
        // every URL handed out follows it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Copies the shipped templates into folder and serves it. */
    public static CloudTemplateServer startWithShippedTemplates(File folder) throws IOException {
        folder.mkdirs();
        for (File f : SHIPPED.listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new CloudTemplateServer(folder);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String id = query(ex, "id");
        File[] files = folder.listFiles();
        if (files == null) {
            reply(ex, 500, "text/plain", "template folder unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "/TemplateCloud/API/Templates.ashx":
                json(ex, 200, new JSONObject().put("templates", list(files)));
                return;
            case "/TemplateCloud/API/Download.ashx":
                download(ex, id);
                return;
            case "/TemplateCloud/API/Image.ashx":
                send(ex, file(id, ".png"), "image/png");
                return;
            case "/TemplateCloud/API/QRCode.ashx":
                if (file(id, ".json") == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    reply(ex, 200, "image/png", qrPng(shareUrl(id)));
                }
                return;
            case "/API/GetDownloadUrl.ashx":
                if (file(id, ".json") == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    json(ex, 200, new JSONObject().put("downloadUrl", baseUrl() + "/TemplateCloud/API/Download.ashx?id=" + id));
                }
                return;
            case "/TemplateCloud/API/Share.ashx": {
                String templateId = new JSONObject(body(ex)).optString("templateId");
                if (file(templateId, ".json") == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    json(ex, 200, new JSONObject().put("shareUrl", shareUrl(templateId)));
                }
                return;
            }
            case "/TemplateCloud/API/CheckUpdates.ashx":
                json(ex, 200, new JSONObject().put("updates", updates(new JSONObject(body(ex)).optJSONObject("localVersions"))));
                return;
            case "/TemplateCloud/API/Upload.ashx":
                upload(ex);
                return;
            default:
                if (path.startsWith("/TemplateCloud/Share/")) {
                    download(ex, path.substring("/TemplateCloud/Share/".length()));
                } else {
                    reply(ex, 404, "text/plain", new byte[0]);
                }
        }
    }

    private JSONArray list(File[] files) throws JSONException {
        Arrays.sort(files);
        JSONArray templates = new JSONArray();
        for (File f : files) {
            JSONObject template = read(f);
            if (template == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            for (String key : LISTED) {
                if (template.has(key)) {
                    item.put(key, template.get(key));
                }
            }
            String code = template.optString("templateCode");
            item.put("downloadCount", downloads.getOrDefault(code, 0));
            item.put("status", "approved");
            templates.put(item);
        }
        return templates;
    }

    private JSONArray updates(JSONObject localVersions) throws Exception {
        JSONArray updates = new JSONArray();
        if (localVersions == null) {
            return updates;
        }
        for (Iterator<String> it = localVersions.keys(); it.hasNext(); ) {
            String id = it.next();
            File f = file(id, ".json");
            JSONObject template = f == null ? null : read(f);
            if (template == null || !template.has("serverVersion")) {
                continue;
            }
            String latest = template.getString("serverVersion");
            String current = localVersions.getString(id);
            // Versions are compared as plain strings, so "1.0" against "1.00" counts as an update,
            // and so does a server version older than the local one.
            if (!latest.equals(current)) {
                updates.put(new JSONObject().put("templateId", id).put("templateName", template.optString("templateName"))
                        .put("currentVersion", current).put("latestVersion", latest)
                        .put("updateDescription", template.optString("description")).put("isRequired", false));
            }
        }
        return updates;
    }

    private void download(HttpExchange ex, String id) throws IOException {
        File f = file(id, ".json");
        if (f != null) {
            downloads.merge(id, 1, Integer::sum);
        }
        send(ex, f, "application/json");
    }

    /** Multipart form: file part "template", fields name, category, version. */
    private void upload(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            reply(ex, 400, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> parts = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        // The body was decoded as ISO-8859-1, so each byte maps to one char and survives the split
        // on the boundary (quotes removed); each value is turned back into bytes and decoded as
        // UTF-8 below.
        for (String part : body.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        JSONObject template;
        try {
            template = new JSONObject(parts.get("template"));
        } catch (JSONException | NullPointerException e) {
            reply(ex, 400, "text/plain", "template is not JSON".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int n = 1;
        // With U001 and U002 on disk and U003 absent, the new code is U003; a gap left by a
        // deleted file is filled first.
        while (new File(folder, String.format("U%03d.json", n)).exists()) {
            n++;
        }
        String id = String.format("U%03d", n);
        long now = System.currentTimeMillis();
        template.put("templateCode", id).put("origin", "cloud_downloaded").put("updateTime", now)
                .put("serverVersion", parts.getOrDefault("version", "1.0"));
        putIfGiven(template, "templateName", parts.get("name"));
        putIfGiven(template, "categoryPath", parts.get("category"));
        Files.write(new File(folder, id + ".json").toPath(), template.toString(2).getBytes(StandardCharsets.UTF_8));
        json(ex, 200, new JSONObject().put("templateId", id).put("shareUrl", shareUrl(id))
                .put("qrCodeUrl", baseUrl() + "/TemplateCloud/API/QRCode.ashx?id=" + id).put("status", "approved"));
    }

    private static void putIfGiven(JSONObject template, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty()) {
            template.put(key, value);
        }
    }

    private String shareUrl(String id) {
        return baseUrl() + "/TemplateCloud/Share/" + id;
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The folder's file for a template id, or null for an unknown or unsafe id. */
    private File file(String id, String extension) {
        if (id == null || !id.matches("[A-Za-z0-9_.-]+") || id.startsWith(".")) {
            return null;
        }
        File f = new File(folder, id + extension);
        return f.isFile() ? f : null;
    }

    private static JSONObject read(File f) {
        if (!f.getName().endsWith(".json")) {
            return null;
        }
        try {
            JSONObject template = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (!template.has("templateCode")) {
                template.put("templateCode", f.getName().substring(0, f.getName().length() - 5));
            }
            return template;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, File f, String type) throws IOException {
        if (f == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body follows, while 0 would announce a chunked body of
        // unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
