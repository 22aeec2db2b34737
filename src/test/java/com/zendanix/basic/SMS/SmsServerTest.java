/*
 * Starts the real server on a free port with the classpath configuration and an outbox path in a
 * system property. It sends one message and polls its status until the background send finishes.
 * It then checks the lines written to the outbox and the replies for a malformed body and an
 * unknown serial number.
 */
package com.zendanix.basic.SMS;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/**
 * 通过启动的 HTTP 服务发送和查询短信
 */
public class SmsServerTest {

    private static String call(HttpServer server, String path, String body) throws Exception {
        // A non-null body triggers setDoOutput, which turns the default GET into a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next return the whole response as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void sendsAndReportsStatus() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        // Deleting the new file keeps only its unique path, so no earlier lines exist and the
        // first append creates the file.
        outbox.delete();
        outbox.deleteOnExit();
        System.setProperty("sms.outbox", outbox.getPath());
        Properties config = new Properties();
        config.load(new InputStreamReader(SmsServer.class.getResourceAsStream("/sms.properties"), StandardCharsets.UTF_8));
        config.setProperty("port", "0");
        HttpServer server = SmsServer.start(config);
        try {
            assertEquals("{\"returnCode\":0,\"returnMsg\":\"短信请求接受成功\"}", call(server, "/sms/send",
                    "{\"clientId\":\"demo\",\"templateCode\":1001,\"serialNum\":\"s1\",\"phones\":[\"1\",\"2\"],\"params\":[\"1234\",\"5\"]}"));
            String status = call(server, "/sms/status?clientId=demo&serialNum=s1", null);
            // The status stays at returnCode 0 until the worker stores its result; 100 polls at 50
            // ms allow about five seconds.
            for (int i = 0; i < 100 && status.contains(":0,"); i++) {
                Thread.sleep(50);
                status = call(server, "/sms/status?clientId=demo&serialNum=s1", null);
            }
            assertEquals("{\"returnCode\":100,\"returnMsg\":\"短信发送成功\"}", status);
            // One line is expected per phone, in list order, since a single worker sends them in
            // sequence.
            assertEquals(Arrays.asList("1\t您的验证码为1234，5分钟内有效。", "2\t您的验证码为1234，5分钟内有效。"),
                    Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8));
            // A malformed body takes the badJson path and an unknown serial takes the badSerialNum
            // path. Both still arrive as 200 responses, so only the returnCode prefix is checked.
            assertEquals(true, call(server, "/sms/send", "not json").startsWith("{\"returnCode\":1,"));
            assertEquals(true, call(server, "/sms/status?clientId=demo&serialNum=none", null).startsWith("{\"returnCode\":20,"));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
