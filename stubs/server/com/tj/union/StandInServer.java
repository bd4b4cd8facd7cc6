/*
 * Stand-in for the FN server and the SongShu fusion server (test class path only): the real servers
 * can't be had here. One HTTP server on the port that src/main/assets/fnsdk.properties names; it
 * holds the private key that matches RsaUtil's public key, keeps what it is sent, and makes ids,
 * tokens and order ids per request. Orders stay unpaid until markPaid; ages are unknown until setAge.
 */
package com.tj.union;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class StandInServer {

    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBALm2QqoO9HPUhlJ9GvfIifbnnCMUtZTbtziQ+DBRQrmLFpxCzRTpUWclQODPrRAX4vCHp+6q1asm2exob3CXPO/AYyMRcth+iY+wdkSyfBjvFtQ4k7BkKOU8AUhZccq8Y120vt4qZ26Cx+LTEdVInr0qrU4ZQLiK8CYt+ekjXbsZAgMBAAECgYAs2sWtN2F5nIo44DikQk54USaYHodhBdRyGCmp2eao09xJL6VC+LuNkyThZ6egLHTGra006xQie4bFH9BSvGSeBZAv/Jy88zjEEjZP2oAVZJ0LQ/X9FEmJZ46fqW2A0Fajsr1VFv0efx8DGrqhySpXdMtSXLZFSX3x+x7RIRxFUQJBAPbmETEEZPgqMtLmZyvDIV6Crrgq6JR8X4S7ZeQC5T3BdAzzKrJde5WydAAg7L1RtMEK4qUrR5JJi2t8TpL3lGUCQQDAjslP9r8251sBhjFisMDCh5DjpEvC0p1HOh+XXHScWdBGLQgxeS2MfcKiyFarGDwRBupQDnyrCJaR5P4kNl6lAkEA2jMDmH1YupWYqxiir2NZF0yJGwwY1jmAtS5k4vjIHibc6CDzaAUEFo1KxV5TuxD9nOmA2hYAv8EtbQXD71DMnQJBAI2Urypvd9rrsztkqs0wvxqJSRxIAjiGWYQ0lWPaZBdN5lii5cJSog4JreG4whjdIdU3K3Ofo0SydNti7wY7P80CQQDoLRdMifPQPM4zN/GNO/Y8EAuSRN7fncmWzCmx2wtXEHGvf/1ShcJP3pxIX/6VFjk+uOOsM8Ao3ApWoy4XOmLL";

    /** Each request: {path, body as the server read it (decrypted for the fusion server)}. */
    private final List<String[]> received = new ArrayList<>();

    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final Map<String, String> uidByDevice = new ConcurrentHashMap<>();
    private final Map<String, String> uidByToken = new ConcurrentHashMap<>();
    private final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public StandInServer() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/fnsdk.properties")) {
            settings.load(in);
        }
        int port = new URL(settings.getProperty("fn_host")).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    public void setAge(String uid, int age) {
        ages.put(uid, age);
    }

    /** The bodies received on a path, in order. */
    public synchronized List<String> bodies(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            if (path.startsWith("/fn/")) {
                answer = fn(path, body);
            } else {
                String content = "GET".equals(exchange.getRequestMethod())
                        ? exchange.getRequestURI().getRawQuery().substring("content=".length())
                        : new JSONObject(body).getString("content");
                String request = new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content), 128),
                        StandardCharsets.UTF_8);
                keep(path, request);
                answer = fusion(path, request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void keep(String path, String body) {
        received.add(new String[] {path, body});
    }

    private String fn(String path, String body) {
        keep(path, body);
        if (path.equals("/fn/log")) {
            return "{\"code\":0}";
        }
        if (path.equals("/fn/order")) {
            return "{\"code\":0,\"orderId\":\"" + ids.incrementAndGet() + "\"}";
        }
        return null;
    }

    private String fusion(String path, String request, String host) throws Exception {
        JSONObject data = new JSONObject();
        boolean ok = true;
        switch (path) {
            case "/rhs/sdk/init":
                break;
            case "/rhs/user/login":
                String uid = uidByDevice.computeIfAbsent(new JSONObject(request).getString("deviceId"),
                        device -> "u" + ids.incrementAndGet());
                String token = UUID.randomUUID().toString();
                uidByToken.put(token, uid);
                data.put("uid", uid).put("token", token);
                break;
            case "/rhs/user/age":
                Integer age = ages.get(String.valueOf(uidByToken.get(form(request).get("token"))));
                ok = age != null;
                data.put("age", age);
                break;
            case "/jssb/role/submit":
                return "{\"code\":0,\"msg\":\"ok\"}";
            case "/rhs/pay/order":
                data.put("payUrl", host + "/pay/page?orderId=" + new JSONObject(request).getString("orderId"));
                break;
            case "/zys/pay/query":
                ok = paid.contains(new JSONObject(request).getString("orderId"));
                break;
            default:
                return null;
        }
        JSONObject answer = new JSONObject().put("code", ok ? 0 : 1).put("msg", ok ? "ok" : "not paid or unknown");
        if (ok) {
            answer.put("data", data);
        }
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8), 117);
        return new JSONObject().put("content", Base64.getEncoder().encodeToString(encrypted)).toString();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new ConcurrentHashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        return fields;
    }

    private static byte[] crypt(int mode, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
