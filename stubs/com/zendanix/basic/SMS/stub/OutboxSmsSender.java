/*
 * Appends each message as a phone-tab-content line to a file instead of sending it.
 */
package com.zendanix.basic.SMS.stub;

import com.zendanix.basic.SMS.service.SmsSender;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * 短信网关的替身：服务商的网关在此无法访问，每条短信不真正发送，
 * 而是以“手机号、制表符、内容”一行追加到系统属性 sms.outbox 指定的发件箱文件（默认 sms-outbox.txt）
 */
public class OutboxSmsSender implements SmsSender {

    @Override
    public synchronized void send(String phone, String content) throws Exception {
        Files.write(Paths.get(System.getProperty("sms.outbox", "sms-outbox.txt")),
                (phone + "\t" + content + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
