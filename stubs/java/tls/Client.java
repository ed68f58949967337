// Stand-in for tls.Client, the gomobile binding of the maker's native Go TLS client, which can't
// be had here. It sends the request with java.net.HttpURLConnection (plain HTTP, or HTTPS with
// the platform's trust store) and answers the JSON that the terminal code decodes as TLSResponse.
package tls;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class Client {
    Client() {
    }

    /**
     * Sends one request and reads the whole reply, whatever its status.
     *
     * @param body    request body, or null for none
     * @param headers UTF-8 JSON {"headers":{name:value,...}}, or null/empty for none
     * @return UTF-8 JSON {"statusCode":code,"body":"Base64 of the reply body"}
     * @throws IOException when the request can't be sent or the reply can't be read
     */
    public byte[] execute(String method, String url, byte[] body, byte[] headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (headers != null && headers.length > 0) {
                JSONObject fields = new JSONObject(new String(headers, StandardCharsets.UTF_8)).optJSONObject("headers");
                if (fields != null) {
                    for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                        String name = names.next();
                        connection.setRequestProperty(name, fields.getString(name));
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            JSONObject response = new JSONObject();
            response.put("statusCode", statusCode);
            response.put("body", Base64.encodeToString(reply, Base64.NO_WRAP));
            return response.toString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IOException(method + " " + url + ": " + e, e);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
