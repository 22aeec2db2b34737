/*
 * Validates a send request and checks its client and template against the configuration. It then
 * applies per-day and per-minute limits, records the request as accepted and queues the gateway
 * calls on one background thread. The request thread and the worker share statuses, keyed by
 * client id and serial number. A key moves from success to successSend or to badRequest, and
 * getSmsStatus reads it. Configuration keys used are clients (comma-separated ids),
 * template.<code> (a MessageFormat pattern) and template.<code>.limit (five comma-separated
 * integers).
 */
package com.zendanix.basic.SMS.service.impl;

import com.zendanix.basic.SMS.SmsException;
import com.zendanix.basic.SMS.SmsStatus;
import com.zendanix.basic.SMS.bean.ReturnMsg;
import com.zendanix.basic.SMS.bean.Sms;
import com.zendanix.basic.SMS.service.SmsSender;
import com.zendanix.basic.SMS.service.SmsService;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * 短信服务的实现：按配置校验、限流，并在后台通过短信网关发送
 */
public class SmsServiceImpl implements SmsService {

    private static final Logger LOG = Logger.getLogger(SmsServiceImpl.class.getName());

    /**
     * 配置：客户端、模版及其限制信息
     */
    private final Properties config;

    /**
     * 短信网关
     */
    private final SmsSender sender;

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * 后台发送的单线程
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 发送状态，键为客户端id和流水号
     */
    private final Map<String, ReturnMsg> statuses = new ConcurrentHashMap<>();

    /**
     * 当天的使用次数，换天时清空
     */
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Null until the first count call, which makes that call clear counts and set the date.
     */
    private LocalDate today;

    public SmsServiceImpl(Properties config, SmsSender sender) {
        this.config = config;
        this.sender = sender;
    }

    @Override
    public ReturnMsg smsRequest(Sms sms) throws SmsException {
        StringBuilder errors = new StringBuilder();
        // Each violation adds "path message;" so all problems are reported together in a single
        // badParam.
        for (ConstraintViolation<Sms> violation : validator.validate(sms)) {
            errors.append(violation.getPropertyPath()).append(' ').append(violation.getMessage()).append(';');
        }
        if (errors.length() > 0) {
            throw new SmsException(SmsStatus.badParam, errors.toString());
        }
        // The client id must match an entry exactly; entries are not trimmed, so "a, b" would not
        // match "b".
        if (!Arrays.asList(config.getProperty("clients", "").split(",")).contains(sms.getClientId())) {
            throw new SmsException(SmsStatus.badUser);
        }
        String template = config.getProperty("template." + sms.getTemplateCode());
        if (template == null) {
            throw new SmsException(SmsStatus.badTemplate, String.valueOf(sms.getTemplateCode()));
        }
        String limit = config.getProperty("template." + sms.getTemplateCode() + ".limit");
        if (limit == null) {
            throw new SmsException(SmsStatus.emptyTemplateLimit);
        }
        // Each entry is trimmed and parsed, so a non-number throws NumberFormatException here.
        // Fewer than five entries throws ArrayIndexOutOfBoundsException once count reaches the
        // missing index.
        count(sms, Arrays.stream(limit.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray());

        // The newline keeps client and serial apart in the key. A repeated pair overwrites the
        // earlier status.
        String key = sms.getClientId() + "\n" + sms.getSerialNum();
        statuses.put(key, new ReturnMsg(SmsStatus.success));
        // Formatting happens on the request thread, so a bad pattern fails the request before
        // anything is queued; params fill {0}, {1} and so on in order.
        String content = MessageFormat.format(template, sms.getParams().toArray());
        // Phones are sent one at a time. The first gateway exception stops the rest and stores
        // badRequest wrapping the cause, so earlier phones may already have received the message.
        executor.execute(() -> {
            try {
                for (String phone : sms.getPhones()) {
                    sender.send(phone, content);
                }
                statuses.put(key, new ReturnMsg(SmsStatus.successSend));
            } catch (Exception e) {
                statuses.put(key, new ReturnMsg(new SmsException(SmsStatus.badRequest, e)));
            }
        });
        // This only means accepted; callers poll getSmsStatus for the final result.
        return new ReturnMsg(SmsStatus.success);
    }

    /**
     * 检查五项限制，通过后计数
     *
     * @param limit 模版每天总条数、每个手机号每天条数、客户端每分钟次数、客户端同一组手机号每分钟次数、客户端每分钟警告次数
     */
    private synchronized void count(Sms sms, int[] limit) throws SmsException {
        // When the date differs from the last call, all counters are cleared, including the
        // per-minute ones.
        if (!LocalDate.now().equals(today)) {
            counts.clear();
            today = LocalDate.now();
        }
        String templateKey = sms.getTemplateCode() + "\n";
        // The bucket is the epoch minute, so per-minute counters restart at each clock-minute
        // boundary. For example, calls at 12:00:59 and 12:01:00 fall into different buckets.
        String clientKey = System.currentTimeMillis() / 60000 + "\n" + templateKey + sms.getClientId();
        // Appending the phone collection's string form makes this counter per client, template,
        // minute and phone set.
        String phonesKey = clientKey + "\n" + sms.getPhones();
        // Every check runs before any counter is incremented, so a rejected request uses up
        // nothing. For example, with a limit of 4 and 3 messages already sent today, a request to
        // 2 phones gives 3+2=5>4 and fails.
        if (used(templateKey) + sms.getPhones().size() > limit[0]) {
            throw new SmsException(SmsStatus.reachTheLimit);
        }
        for (String phone : sms.getPhones()) {
            if (used(templateKey + phone) + 1 > limit[1]) {
                throw new SmsException(SmsStatus.thisPhoneReachLimit, phone);
            }
        }
        if (used(clientKey) + 1 > limit[2]) {
            throw new SmsException(SmsStatus.thisTemplateReachLimit);
        }
        if (used(phonesKey) + 1 > limit[3]) {
            throw new SmsException(SmsStatus.sameClientTemplatePhones);
        }
        // This reads the same counter as limit[2] but only logs. With 4,2,2,1,1, a client's second
        // request in a minute logs a warning and passes, and its third is refused.
        if (used(clientKey) + 1 > limit[4]) {
            LOG.warning(SmsStatus.thisTemplateReachWarnLimit.getMsg() + " clientId=" + sms.getClientId());
        }
        // The template total grows by the number of phones; each of the other counters grows by
        // one per request.
        counts.merge(templateKey, sms.getPhones().size(), Integer::sum);
        for (String phone : sms.getPhones()) {
            counts.merge(templateKey + phone, 1, Integer::sum);
        }
        counts.merge(clientKey, 1, Integer::sum);
        counts.merge(phonesKey, 1, Integer::sum);
    }

    private int used(String key) {
        return counts.getOrDefault(key, 0);
    }

    @Override
    public ReturnMsg getSmsStatus(String clientId, String serialNum) {
        // A pair that was never recorded gives badSerialNum carrying the serial number; statuses
        // are kept for the life of the service.
        ReturnMsg msg = statuses.get(clientId + "\n" + serialNum);
        return msg != null ? msg : new ReturnMsg(SmsStatus.badSerialNum, serialNum);
    }
}
