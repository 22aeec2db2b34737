/*
 * Enumerates SMS request outcomes, each pairing a numeric code with a message; several messages
 * end in a colon so callers can append a detail such as a serial number, template id or phone.
 * getStatus maps a code back to its constant by linear scan, falling back to noSuchStatus.
 */
package com.zendanix.basic.SMS;

/**
 * 状态码
 */
public enum SmsStatus {


    /**
     * 没有此条状态
     */
    noSuchStatus(-1, "没有此条状态"),

    success(0, "短信请求接受成功"),
    badJson(1, "请求的json数据无法转化为对应的对象"),
    badSystem(2, "系统出错，请联系相关人员及时排障！！！"),
    badRequest(10, "短信发送失败，系统异常，异常原因为："),
    badParam(11, "参数错误，错误原因为："),
    badUser(12, "用户非法"),
    badSerialNum(20, "没有此流水号对应的短信发送信息，流水号为："),
    badTemplate(30, "无此模版，模版id为："),
    emptyTemplateLimit(31, "此模版限制信息不存在，请联系运营服务人员！"),
    reachTheLimit(40, "达到使用上线！"),
    thisPhoneReachLimit(41, "该手机号达到了，每天使用上线！,手机号为："),
    thisTemplateReachLimit(42, "该客户端该模版达到了每分钟使用上限！"),
    sameClientTemplatePhones(43, "同一个客户端，同一个模版，发送同一组手机号，达到了每分钟使用上限！"),
    thisTemplateReachWarnLimit(44, "该客户端该模版达到了每分钟使用警告标准！"),

    successSend(100, "短信发送成功");

    int code;
    String msg;

    SmsStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the shared enum constant itself, so the new value is seen by every user of
     * that constant and by getStatus lookups.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 通过code获取状态信息
     */
    public static SmsStatus getStatus(int code) {
        // As declared, codes are unique, so the first match is the only one: 41 returns
        // thisPhoneReachLimit, while 5 matches nothing and returns noSuchStatus.
        for (SmsStatus smsStatus : SmsStatus.values()) {
            if (code == smsStatus.getCode()) {
                return smsStatus;
            }
        }
        return noSuchStatus;
    }

    @Override
    public String toString() {
        return "SmsStatus{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
