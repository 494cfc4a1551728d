package in.nic.eci.cs.server;

// Stands in for the app's server (api/..., the articles and downloads APIs): state in memory,
// seeded from /server_data.json, on 127.0.0.1. OTPs go out as SMS outbox lines on stdout.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class EciServer {

    private static final Pattern RELATIVE_DATE = Pattern.compile("([-+]\\d+)([smhd])");
    private static final long[] UNIT_MILLIS = {1000L, 60000L, 3600000L, 86400000L};
    private static final String[] INCIDENT_TEXTS = {"status", "category", "created_at", "updated_at",
            "assigned_at", "media_url", "location_lat", "location_long", "gps_location", "location",
            "highlighted_by", "highlighted_at", "highlights", "description", "complaint_squad_reply",
            "complaint_ro_reply", "complaint_ro_reply_internal", "complaint_ro_upload_file",
            "complaint_reply_upload_file", "monitor_reply", "monitor_upload_file", "complaint_by"};
    private static final List<String> TOKEN_PATHS = Arrays.asList("/api/decider/ro_complaints",
            "/api/decider/ro_reply", "/api/ping", "/api/logout", "/api/fstnotification",
            "/api/clearfstnotification");
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Gson gson = new Gson();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> members = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> incidents = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private JsonArray articles;
    private JsonArray downloads;
    private long nextIncidentId;
    private long started;
    private HttpServer server;
    private String baseUrl;

    public static void main(String[] args) throws IOException {
        EciServer eciServer = new EciServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server at " + eciServer.baseUrl());
    }

    /** Port 0 takes a free port. */
    public EciServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last sent to this mobile and not yet used, or null. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** A copy of the incident as the server now holds it, or null. */
    public synchronized JsonObject incident(long id) {
        JsonObject incident = findIncident(String.valueOf(id), null);
        return incident == null ? null : incident.deepCopy();
    }

    private void load() throws IOException {
        started = System.currentTimeMillis();
        JsonObject data;
        try (InputStream in = EciServer.class.getResourceAsStream("/server_data.json")) {
            data = resolve(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        }
        for (JsonElement member : data.getAsJsonArray("members")) {
            members.put(member.getAsJsonObject().get("mobile").getAsString(), member.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("incidents")) {
            JsonObject incident = element.getAsJsonObject();
            fillIncident(incident);
            incidents.add(incident);
            nextIncidentId = Math.max(nextIncidentId, incident.get("incident_id").getAsLong() + 1);
        }
        for (JsonElement notification : data.getAsJsonArray("notifications")) {
            notifications.add(notification.getAsJsonObject());
        }
        articles = data.getAsJsonArray("articles");
        downloads = data.getAsJsonArray("downloads");
    }

    /** Relative dates ("-30m", "-2d") become dates, "/media/..." paths absolute URLs. */
    private JsonElement resolve(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(resolve(item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), resolve(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            Matcher matcher = RELATIVE_DATE.matcher(text);
            if (matcher.matches()) {
                long unit = UNIT_MILLIS["smhd".indexOf(matcher.group(2))];
                return new JsonPrimitive(dateFormat.format(new Date(started + Long.parseLong(matcher.group(1)) * unit)));
            }
            if (text.startsWith("/media/")) {
                return new JsonPrimitive(baseUrl + text);
            }
        }
        return element;
    }

    /** Missing texts become "", lists of URLs one comma-separated text. */
    private void fillIncident(JsonObject incident) {
        for (String field : INCIDENT_TEXTS) {
            JsonElement value = incident.get(field);
            if (value == null) {
                incident.addProperty(field, "");
            } else if (value.isJsonArray()) {
                StringBuilder joined = new StringBuilder();
                for (JsonElement url : value.getAsJsonArray()) {
                    joined.append(joined.length() > 0 ? "," : "").append(url.getAsString());
                }
                incident.addProperty(field, joined.toString());
            }
        }
        if (!incident.has("highlight_count")) {
            incident.addProperty("highlight_count", 0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            if (path.startsWith("/media/")) {
                type = mediaType(path);
                out = media(path);
            } else if (uploads.containsKey(path)) {
                type = uploads.get(path).type;
                out = uploads.get(path).data;
            } else {
                JsonElement json = route(path, exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
                out = json == null ? null : gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
        }
        int code = 200;
        if (out == null) {
            code = 404;
            type = "application/json; charset=utf-8";
            out = gson.toJson(failure("Not found: " + path)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonElement route(String path, String query, Headers headers, byte[] body) {
        if (path.equals("/api/cms/records/12")) {
            return results(articles);
        } else if (path.equals("/api/index.php") && query != null && query.startsWith("/downloads/files")) {
            return results(downloads);
        } else if (path.equals("/api/decider/otp")) {
            return sendOtp(form(body));
        } else if (path.equals("/api/decider/otpVerify")) {
            return verifyOtp(form(body));
        } else if (!TOKEN_PATHS.contains(path)) {
            return null;
        }
        String auth = headers.getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JsonObject member = tokens.containsKey(token) ? members.get(tokens.get(token)) : null;
        if (member == null) {
            JsonObject failure = failure("Session expired. Please log in again.");
            if (path.equals("/api/fstnotification")) {
                failure.add("message", new JsonArray());
            }
            return failure;
        }
        String mobile = member.get("mobile").getAsString();
        switch (path) {
            case "/api/decider/ro_complaints":
                JsonArray list = new JsonArray();
                for (JsonObject incident : incidents) {
                    if (incident.get("team").equals(member.get("team"))) {
                        list.add(incident);
                    }
                }
                return list;
            case "/api/decider/ro_reply":
                return reply(member, headers.getFirst("Content-Type"), body);
            case "/api/logout":
                tokens.remove(token);
                return success("Logged out");
            case "/api/fstnotification":
                JsonArray messages = new JsonArray();
                for (JsonObject notification : notifications) {
                    if (mobile.equals(notification.get("fcm_id").getAsString())) {
                        messages.add(notification);
                    }
                }
                JsonObject response = new JsonObject();
                response.addProperty("success", true);
                response.add("message", messages);
                return response;
            case "/api/clearfstnotification":
                int cleared = 0;
                for (Iterator<JsonObject> it = notifications.iterator(); it.hasNext(); ) {
                    if (mobile.equals(it.next().get("fcm_id").getAsString())) {
                        it.remove();
                        cleared++;
                    }
                }
                return success(cleared + " notifications cleared");
            default:
                return success("Session active");
        }
    }

    private JsonObject sendOtp(Map<String, String> form) {
        String mobile = form.get("mobile_number");
        JsonObject member = mobile == null ? null : members.get(mobile);
        if (member == null) {
            return failure("This mobile number is not registered");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        JsonObject response = success("OTP sent");
        response.addProperty("usertype", member.get("usertype").getAsString());
        return response;
    }

    private JsonObject verifyOtp(Map<String, String> form) {
        String mobile = form.get("mobile_number");
        JsonObject member = mobile == null ? null : members.get(mobile);
        if (member == null || !otps.containsKey(mobile) || !otps.get(mobile).equals(form.get("OTP"))) {
            return failure("Invalid OTP");
        }
        if (member.has("pin") && !member.get("pin").getAsString().equals(form.get("pin"))) {
            return failure("Invalid PIN");
        }
        otps.remove(mobile);
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, mobile);
        JsonObject details = new JsonObject();
        details.add("id", member.get("team"));
        details.addProperty("mobile_number", mobile);
        details.add("name", member.get("name"));
        details.add("district", member.get("district"));
        details.add("ac", member.get("ac"));
        if (member.has("pin")) {
            details.add("fs_user_pin", member.get("pin"));
        }
        JsonObject response = success("Logged in");
        response.addProperty("token", token);
        response.add("user_details", details);
        return response;
    }

    /** An empty complaint_id files a new suo motu incident of the member's unit. */
    private JsonObject reply(JsonObject member, String contentType, byte[] body) {
        Map<String, Part> parts = multipart(body, contentType);
        String id = text(parts, "complaint_id");
        String action = text(parts, "action");
        String now = dateFormat.format(new Date());
        JsonObject incident;
        if (id.isEmpty()) {
            incident = new JsonObject();
            incident.addProperty("incident_id", nextIncidentId++);
            incident.add("team", member.get("team"));
            fillIncident(incident);
            incident.addProperty("category", "Suo Motu");
            incident.addProperty("description", text(parts, "complaint_ro_reply"));
            incident.add("complaint_by", member.get("team"));
            incident.addProperty("created_at", now);
            incident.addProperty("assigned_at", now);
            incidents.add(0, incident);
        } else {
            incident = findIncident(id, member.get("team").getAsString());
            if (incident == null) {
                return failure("Incident " + id + " not found");
            }
        }
        incident.addProperty("status", action.isEmpty() ? "Replied" : action);
        incident.addProperty("drop_reason", text(parts, "drop_reason"));
        incident.addProperty("complaint_ro_reply", text(parts, "complaint_ro_reply"));
        incident.addProperty("complaint_ro_reply_internal", text(parts, "complaint_ro_reply_internal"));
        incident.addProperty("updated_at", now);
        Part file = parts.get("complaint_ro_upload_file");
        if (file != null && file.data.length > 0) {
            String path = "/uploads/" + incident.get("incident_id").getAsString() + "/"
                    + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(path, file);
            incident.addProperty("complaint_ro_upload_file", baseUrl + path);
        }
        return success("Reply saved for incident " + incident.get("incident_id").getAsString());
    }

    private JsonObject findIncident(String id, String team) {
        for (JsonObject incident : incidents) {
            if (incident.get("incident_id").getAsString().equals(id)
                    && (team == null || team.equals(incident.get("team").getAsString()))) {
                return incident;
            }
        }
        return null;
    }

    private static JsonObject results(JsonArray records) {
        JsonObject response = new JsonObject();
        response.add("results", records);
        return response;
    }

    private static JsonObject success(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("message", message);
        return response;
    }

    private static JsonObject failure(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("success", false);
        response.addProperty("error", message);
        response.addProperty("message", message);
        return response;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    private static class Part {
        String filename;
        String type;
        byte[] data;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        // With a CRLF in front, every delimiter reads "\r\n--boundary".
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.filename = headerValue(head, ";\\s*filename=\"([^\"]*)\"");
            part.type = headerValue(head, "(?i)content-type:\\s*([^\\r\\n]+)");
            part.data = Arrays.copyOfRange(all, headEnd + 4, next);
            parts.put(headerValue(head, ";\\s*name=\"([^\"]*)\""), part);
            at = next;
        }
        return parts;
    }

    private static String headerValue(String head, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(head);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String mediaType(String path) {
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        return path.endsWith(".pdf") ? "application/pdf" : "image/png";
    }

    /** Small files made on the spot: a PNG in a colour of the name, a one-page PDF, an MP4 header. */
    private static byte[] media(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".mp4")) {
            return MP4;
        }
        if (name.endsWith(".pdf")) {
            return pdf(name.replaceAll("[^A-Za-z0-9. -]", ""));
        }
        return name.endsWith(".png") ? png(160, 120, name.hashCode() & 0x7f7f7f | 0x404040) : null;
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    int shade = (x / 20 + y / 20) % 2 == 0 ? rgb : rgb + 0x202020;
                    deflater.write(new byte[]{(byte) (shade >> 16), (byte) (shade >> 8), (byte) shade});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        headerOut.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static byte[] pdf(String title) {
        String content = "BT /F1 16 Tf 30 80 Td (" + title + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 160] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
