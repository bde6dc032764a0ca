/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (ksoap2 is served by no
 * registry here): posts the envelope's SOAP request over HTTP and reads the reply into
 * envelope.bodyIn.
 *
 * The app's service URLs name placeholder hosts. The system property "soap.server" (for example
 * http://127.0.0.1:8080), when set, replaces the scheme, host and port of every URL, so that all
 * of them reach one server (the tests and the start point it at standin.SoapWebService).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    public static final String SERVER_PROPERTY = "soap.server";

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            target = new URL(server.replaceAll("/+$", "") + target.getFile());
        }
        byte[] request = envelope.toXml();
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + target);
            }
            try (InputStream reply = in) {
                envelope.parse(reply);
            }
        } finally {
            connection.disconnect();
        }
    }
}
