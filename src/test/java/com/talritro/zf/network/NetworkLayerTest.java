/*
 * Drives the app's requests end to end against the AppTestBase server and a local HttpServer.
 * send() starts a request, then pumps until the callback hands back an IResource or the wait runs
 * out. The cases cover a form post with a parsed answer, a 404, a reply that is not JSON, a
 * time-out through a proxy port that never answers, and multipart encoding of a text part and a
 * file. TestRequest supplies the URL, the multipart switch and a parse that records result_code.
 */
package com.talritro.zf.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.TimeoutError;
import com.sun.net.httpserver.HttpServer;
import com.talritro.zf.AppTestBase;
import com.talritro.zf.request.UpdateGameCountRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Requests over Volley and OkHttp: form posts, answers, failures, time-outs, multipart. */
public class NetworkLayerTest extends AppTestBase {

    /** A request the app does not make; the test defines it to reach paths and options no request class uses. */
    static class TestRequest extends AbstractRequest {
        final String url;
        final boolean multiPart;
        /**
         * Stays null unless the reply parsed as JSON and reached parse.
         */
        String answer;

        TestRequest(String url, boolean multiPart) {
            this.url = url;
            this.multiPart = multiPart;
        }

        @Override
        public Map makeParam(Map<String, String> params) {
            // Passes the params through unchanged, so the request sends only what the test adds.
            return params;
        }

        @Override
        protected void parse(JSONObject json) throws JSONException {
            // getString throws JSONException when result_code is missing, which turns the request
            // into a failure.
            answer = json.getString("result_code");
        }

        @Override
        public boolean isMultiPart() {
            return multiPart;
        }

        @Override
        public String getURL() {
            return url;
        }
    }

    private static IResource send(AbstractRequest request, long waitMillis) throws InterruptedException {
        // An array slot, because the lambda can only capture effectively final locals; it stays
        // null if no answer arrives in time.
        IResource[] result = new IResource[1];
        request.request(r -> {
            result[0] = r;
            return 0;
        });
        long end = System.currentTimeMillis() + waitMillis;
        // Volley delivers on the main looper, so each pass calls advance(10) and sleeps 10 ms to
        // give the real network thread time. The result is null after waitMillis with no callback.
        while (result[0] == null && System.currentTimeMillis() < end) {
            advance(10);
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void formPostReachesTheServerAndItsAnswerIsParsed() throws Exception {
        startServer();
        UpdateGameCountRequest request = new UpdateGameCountRequest("3");
        assertTrue(send(request, 5000).isSuccessed());
        assertEquals("0000", request.result);
        // The server's play count for game 3 shows the posted id arrived once.
        assertEquals(1, (int) server.playCounts.get(3));
    }

    @Test
    public void serverErrorPageAnswerAndTimeOutReportFailure() throws Exception {
        startServer();
        IResource missing = send(new TestRequest("http://www.gamesite.example/app/app.unknown.php", false), 5000);
        assertFalse(missing.isSuccessed());
        // The failure keeps the server's response, so the 404 status can be read back.
        assertEquals(404, missing.getError().networkResponse.statusCode);

        TestRequest page = new TestRequest("http://www.gamesite.example/app_faq.html", false);
        assertFalse(send(page, 5000).isSuccessed());
        // The page is not JSON, so parse never ran and answer is still null.
        assertEquals(null, page.answer);

        // Port 0 takes a free port. The socket is never accepted, so a request sent through it
        // gets no reply and must run into the read timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            long start = System.currentTimeMillis();
            // another host, so that OkHttp opens a new connection rather than reusing the pooled one
            IResource late = send(new TestRequest("http://api.gamesite.example/app/app.version.check.zoom.php", false), 8000);
            assertFalse(late.isSuccessed());
            assertTrue(late.getError() instanceof TimeoutError);
            // The elapsed time being at least TIMEOUT_MS shows the failure came from the timeout,
            // not from an early refusal.
            assertTrue(System.currentTimeMillis() - start >= NetworkWorker.TIMEOUT_MS);
        }
    }

    @Test
    public void multipartRequestSendsItsParamsAndFiles() throws Exception {
        // Filled on the server's thread: [0] the Content-Type header, [1] the whole body as UTF-8.
        String[] received = new String[2];
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upload.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"result_code\":\"0000\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        upload.start();
        try {
            File save = new File(app.getCacheDir(), "slot1.sav");
            try (FileOutputStream out = new FileOutputStream(save)) {
                out.write("SAVEDATA".getBytes(StandardCharsets.UTF_8));
            }
            TestRequest request = new TestRequest("http://127.0.0.1:" + upload.getAddress().getPort() + "/upload", true);
            request.addMultiPartParam("nick", "고수");
            request.addFileUpload("save", save.getPath());
            assertTrue(send(request, 5000).isSuccessed());

            assertEquals("0000", request.answer);
            assertTrue(received[0].startsWith("multipart/form-data; boundary="));
            assertTrue(received[1].contains("Content-Disposition: form-data; name=\"nick\""));
            // The blank line before and the CRLF after show "고수" is the whole part body, encoded
            // as UTF-8.
            assertTrue(received[1].contains("\r\n\r\n고수\r\n"));
            // The file name is only the last segment of the path given to addFileUpload.
            assertTrue(received[1].contains("name=\"save\"; filename=\"slot1.sav\""));
            assertTrue(received[1].contains("SAVEDATA"));
        } finally {
            // Stops at once, in finally, so the port is freed even when an assertion fails.
            upload.stop(0);
        }
    }
}
