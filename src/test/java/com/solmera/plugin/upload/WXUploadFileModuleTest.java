/*
 * Tests the "fileUpload" module's uploadFile against a local JDK HttpServer and checks the answers
 * it sends back; it also checks FileUtil's suffix parsing. The upload helper opens the app, passes
 * the params as JSON text with an Answers callback and waits for the answer coming from the
 * module's own thread. The server handler stores the request body and Cookie header in fields,
 * which the test reads only after the answer arrives.
 */
package com.solmera.plugin.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.solmera.plugin.upload.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXUploadFileModuleTest {
    private HttpServer server;
    /**
     * The whole multipart request body as UTF-8 text, written by the server's handler thread.
     */
    private String received;
    /**
     * The request's first Cookie header, or null if none was sent.
     */
    private String cookie;

    @After
    public void stop() {
        // Runs after every test; the field is null when a test made no server.
        if (server != null) server.stop(0);
    }

    private JSONObject upload(JSONObject params) throws Exception {
        Answers answers = new Answers();
        Pages.open().callModuleMethod("fileUpload", "uploadFile", params.toJSONString(), answers);
        Object answer = answers.await();
        // The module may answer with a JSONObject or with JSON text; the text is parsed so both
        // cases compare the same way.
        return answer instanceof JSONObject ? (JSONObject) answer : JSON.parseObject((String) answer);
    }

    @Test
    public void uploadFilePostsTheFileAndFieldsAndAnswersTheServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is read in full before any reply is sent, so contains checks see every
                // part.
                in.transferTo(body);
                received = body.toString("UTF-8");
            }
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // The server's answer is {"id":7}, sent with its exact byte length.
            byte[] answer = "{\"id\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));

        JSONObject params = new JSONObject();
        // Built from the port the server actually bound.
        params.put("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/up");
        params.put("file", file.getPath());
        params.put("fileKey", "attachment");
        // The fields in reqJson are expected to arrive as form parts, here a part named "user"
        // with value u1.
        params.put("reqJson", "{\"user\":\"u1\"}");
        params.put("cookie", "sid=1");
        JSONObject answer = upload(params);

        // res 1 marks success, and returnJson carries the server's body parsed as JSON.
        assertEquals(1, answer.getIntValue("res"));
        assertEquals(7, ((Number) answer.getJSONObject("returnJson").get("id")).intValue());
        assertTrue(received.contains("name=\"attachment\"; filename=\"note.txt\""));
        assertTrue(received.contains("hello upload"));
        assertTrue(received.contains("name=\"user\"") && received.contains("u1"));
        assertEquals("sid=1", cookie);
    }

    @Test
    public void uploadFileWithoutFileOrUrlAnswersRes0() throws Exception {
        JSONObject params = new JSONObject();
        params.put("URL", "http://127.0.0.1:9/up");
        // A URL without a file answers res 0.
        assertEquals(0, upload(params).getIntValue("res"));
        params = new JSONObject();
        params.put("file", "/nowhere");
        // A file without a URL answers res 0 as well.
        assertEquals(0, upload(params).getIntValue("res"));
    }

    @Test
    public void fileTypeSuffixIsTheNamesOwn() {
        assertEquals(".png", FileUtil.parseFileTypeSuffix("img/a.png"));
        // A name without a dot has no suffix.
        assertEquals("", FileUtil.parseFileTypeSuffix("photo"));
        // The dots in the directory name don't count; only the final name is looked at, so this
        // path gives "".
        assertEquals("", FileUtil.parseFileTypeSuffix("/data/com.aldemex.app/cache/photo"));
    }

    @Test
    public void uploadFileOfMissingFileAnswersFileIsNull() throws Exception {
        JSONObject params = new JSONObject();
        params.put("URL", "http://127.0.0.1:9/up");
        params.put("file", "/nowhere/missing.png");
        JSONObject answer = upload(params);
        // A path that names no existing file answers res 0, with "file is null" as the message.
        assertEquals(0, answer.getIntValue("res"));
        assertEquals("file is null", answer.getJSONObject("returnJson").get("msg"));
    }
}
