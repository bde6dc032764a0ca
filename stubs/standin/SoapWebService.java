/*
 * Stand-in for the price-tag data web service (an ASP.NET .asmx service, namespace
 * http://tempuri.org/) that the app's placeholder hosts name and that can't be had here. A small
 * SOAP 1.1 server on 127.0.0.1 answering the two methods the app calls:
 *
 *   GettobaccoData(Oper)         the records whose first field equals Oper ("tongyong", a city
 *                                code or a customer name), joined by ";", fields by ","
 *   Count_save_new(city, user, count)   adds count to the tally of city/user and answers "OK"
 *
 * The records come from a data file, one record a line, fields separated by "," (field 0 the Oper
 * the record belongs to; the app reads fields 1-19); stubs/standin/soap-data.txt ships with it.
 * start() points the app's ksoap2 transport at it (system property soap.server). Requests are read
 * with the ksoap2 stand-in's envelope parser.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class SoapWebService {
    public static final String DATA_FILE = "stubs/standin/soap-data.txt";
    private static final String NS = "http://tempuri.org/";

    private final List<String> records = new ArrayList<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private HttpServer server;

    public SoapWebService(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                records.add(line.trim());
            }
        }
    }

    /** Starts the service with the shipped data on a free loopback port and points the app at it. */
    public static SoapWebService start() throws IOException {
        SoapWebService service = new SoapWebService(new File(DATA_FILE));
        System.setProperty(HttpTransportSE.SERVER_PROPERTY, service.listen(0));
        return service;
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and returns the server's base URL. */
    public String listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WebService.asmx", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The total that Count_save_new has received for a city and user. */
    public int count(String city, String user) {
        return counts.getOrDefault(city + "/" + user, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("only POST is served");
            }
            SoapEnvelope request = new SoapEnvelope(SoapEnvelope.VER10);
            request.parse(exchange.getRequestBody());
            SoapObject call = (SoapObject) request.bodyIn;
            String method = call.getName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action != null && !action.replace("\"", "").equals(NS + method)) {
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action);
            }
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, Object> param : call.properties()) {
                params.put(param.getKey(), String.valueOf(param.getValue()));
            }
            String result = answer(method, params);
            body = "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + SoapEnvelope.escape(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + SoapEnvelope.escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String method, Map<String, String> params) {
        if (method.equals("GettobaccoData")) {
            String oper = required(params, "Oper");
            StringBuilder reply = new StringBuilder();
            for (String record : records) {
                if (record.substring(0, Math.max(0, record.indexOf(','))).equalsIgnoreCase(oper)) {
                    reply.append(reply.length() > 0 ? ";" : "").append(record);
                }
            }
            return reply.toString();
        }
        if (method.equals("Count_save_new")) {
            int count = Integer.parseInt(required(params, "count").trim());
            counts.merge(required(params, "city") + "/" + required(params, "user"), count, Integer::sum);
            return "OK";
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new IllegalArgumentException("parameter " + name + " is missing");
        }
        return value;
    }
}
