package com.zendanix.basic.SMS.service;

/**
 * 短信网关，把一条短信发给一个手机号
 */
public interface SmsSender {

    /**
     * 发送短信
     *
     * @param phone   手机号
     * @param content 短信内容
     */
    void send(String phone, String content) throws Exception;
}
