/*
 * Loads a properties configuration and serves two endpoints on the JDK's built-in HTTP server.
 * /sms/send parses a JSON Sms body and hands it to the service, while /sms/status reads clientId
 * and serialNum from the query string and returns the stored status. Both handlers share one
 * service instance and one Jackson mapper, and both answer through reply. Each reply therefore
 * goes out as HTTP 200 with a JSON ReturnMsg body, and the outcome is carried in returnCode.
 */
package com.zendanix.basic.SMS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendanix.basic.SMS.bean.ReturnMsg;
import com.zendanix.basic.SMS.bean.Sms;
import com.zendanix.basic.SMS.service.SmsSender;
import com.zendanix.basic.SMS.service.SmsService;
import com.zendanix.basic.SMS.service.impl.SmsServiceImpl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 短信服务的启动类：读取配置，提供 HTTP 接口
 */
public class SmsServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 读取 classpath 中的 sms.properties，或第一个参数指定的配置文件，并启动服务
     */
    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        // A file given as an argument is read as UTF-8 by newBufferedReader. Without one, a
        // missing classpath resource gives a null stream, and the InputStreamReader constructor
        // throws NullPointerException.
        try (Reader reader = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]))
                : new InputStreamReader(SmsServer.class.getResourceAsStream("/sms.properties"), StandardCharsets.UTF_8)) {
            config.load(reader);
        }
        start(config);
    }

    /**
     * 按配置创建短信网关和短信服务，在配置的端口上启动 HTTP 服务
     */
    public static HttpServer start(Properties config) throws Exception {
        // The named class must implement SmsSender and have an accessible no-argument constructor,
        // or start fails with an exception before the server is created.
        SmsSender sender = (SmsSender) Class.forName(config.getProperty("sender")).getDeclaredConstructor().newInstance();
        SmsService service = new SmsServiceImpl(config, sender);
        // Port 0 lets the system pick a free port, as the test does; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(config.getProperty("port"))), 0);
        server.createContext("/sms/send", exchange -> reply(exchange, send(service, exchange)));
        server.createContext("/sms/status", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // A request without a query gives an empty map, so both lookups yield null. Splitting
            // with limit 2 keeps any '=' inside a value, and a key without '=' maps to an empty
            // string.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            reply(exchange, service.getSmsStatus(query.get("clientId"), query.get("serialNum")));
        });
        server.start();
        return server;
    }

    private static ReturnMsg send(SmsService service, HttpExchange exchange) {
        Sms sms;
        try {
            // Any parse or mapping failure becomes badJson without reaching the service.
            sms = MAPPER.readValue(exchange.getRequestBody(), Sms.class);
        } catch (Exception e) {
            return new ReturnMsg(SmsStatus.badJson);
        }
        // An SmsException keeps its own status; any other failure, such as a runtime exception
        // from the service, becomes badSystem.
        try {
            return service.smsRequest(sms);
        } catch (SmsException e) {
            return new ReturnMsg(e);
        } catch (Exception e) {
            return new ReturnMsg(SmsStatus.badSystem);
        }
    }

    private static void reply(HttpExchange exchange, ReturnMsg msg) throws IOException {
        byte[] body = MAPPER.writeValueAsBytes(msg);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The length is the exact byte count, so the client gets a fixed-length body. The status
        // code is 200 whatever the returnCode.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
