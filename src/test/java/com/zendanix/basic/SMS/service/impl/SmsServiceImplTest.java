/*
 * Exercises SmsServiceImpl directly, with an in-memory configuration and lambda gateways. It
 * covers the early rejections, each limit in the order count applies them, and a gateway failure
 * that surfaces through getSmsStatus. The status helper turns both a returned ReturnMsg and a
 * thrown SmsException into one SmsStatus for comparison.
 */
package com.zendanix.basic.SMS.service.impl;

import com.zendanix.basic.SMS.SmsException;
import com.zendanix.basic.SMS.SmsStatus;
import com.zendanix.basic.SMS.bean.ReturnMsg;
import com.zendanix.basic.SMS.bean.Sms;
import com.zendanix.basic.SMS.service.SmsService;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * 短信服务的校验、限流及网关失败
 */
public class SmsServiceImplTest {

    private final Properties config = new Properties();

    {
        config.setProperty("clients", "a,b");
        config.setProperty("template.1", "码{0}");
        // In order: 4 messages per day for the template, 2 per phone per day, 2 requests per
        // minute per client, 1 per minute per client and phone set, and a warning above 1 per
        // minute.
        config.setProperty("template.1.limit", "4,2,2,1,1");
        // Template 2 has no .limit key, which yields emptyTemplateLimit.
        config.setProperty("template.2", "无限制");
    }

    private static SmsStatus status(SmsService service, Sms sms) {
        try {
            return SmsStatus.getStatus(service.smsRequest(sms).getReturnCode());
        } catch (SmsException e) {
            return e.getSmsStatus();
        }
    }

    private static Sms sms(String clientId, int templateCode, String... phones) {
        return new Sms().userInfo(clientId, templateCode).smsMsg("s", "x").phones(phones);
    }

    @Test
    public void refusesBadParamUserTemplateAndLimitInfo() {
        SmsService service = new SmsServiceImpl(config, (phone, content) -> { });
        // An Sms built with only client and template fails bean validation before the client is
        // checked.
        assertEquals(SmsStatus.badParam, status(service, new Sms("a", 1)));
        assertEquals(SmsStatus.badUser, status(service, sms("c", 1, "p")));
        assertEquals(SmsStatus.badTemplate, status(service, sms("a", 3, "p")));
        assertEquals(SmsStatus.emptyTemplateLimit, status(service, sms("a", 2, "p")));
    }

    @Test
    public void countsTheLimitsInOrder() {
        SmsService service = new SmsServiceImpl(config, (phone, content) -> { });
        assertEquals(SmsStatus.success, status(service, sms("a", 1, "p1")));
        // Same client, template and phone set in the same minute: the phone-set counter gives
        // 1+1>1.
        assertEquals(SmsStatus.sameClientTemplatePhones, status(service, sms("a", 1, "p1")));
        // 达到警告次数，请求仍然通过
        assertEquals(SmsStatus.success, status(service, sms("a", 1, "p2")));
        // Client a already has 2 requests this minute, so 2+1>2.
        assertEquals(SmsStatus.thisTemplateReachLimit, status(service, sms("a", 1, "p3")));
        Sms sms = sms("b", 1);
        sms.setPhone("p1");
        // Client b has its own minute counters, but the per-phone count is shared: p1 goes from 1
        // to 2, and the template total from 2 to 3.
        assertEquals(SmsStatus.success, status(service, sms));
        // p1 would reach 3>2. The phone check runs before the phone-set check, so this status
        // wins.
        assertEquals(SmsStatus.thisPhoneReachLimit, status(service, sms.contents("y")));
        // The template total would be 3+2=5>4.
        assertEquals(SmsStatus.reachTheLimit, status(service, sms("b", 1, "p4", "p5")));
    }

    @Test
    public void failingGatewayGivesTheReason() throws Exception {
        SmsService service = new SmsServiceImpl(config, (phone, content) -> {
            throw new Exception("gateway down");
        });
        assertEquals(SmsStatus.success, status(service, sms("a", 1, "p")));
        ReturnMsg msg = service.getSmsStatus("a", "s");
        // Polls while the status still shows the accepted code, for up to about five seconds.
        for (int i = 0; i < 100 && msg.getReturnCode() == SmsStatus.success.getCode(); i++) {
            Thread.sleep(50);
            msg = service.getSmsStatus("a", "s");
        }
        assertEquals(SmsStatus.badRequest.getCode(), msg.getReturnCode());
        // The stored message is expected to end with the gateway exception's text.
        assertEquals(true, msg.getReturnMsg().endsWith("gateway down"));
    }
}
