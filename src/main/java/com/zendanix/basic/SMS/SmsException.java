/*
 * Checked exception carrying a numeric SMS status code and a message, with the matching SmsStatus
 * where it is known. Constructors take either a raw code and message, or derive both from an
 * SmsStatus, optionally appending extra text or a cause's message.
 */
package com.zendanix.basic.SMS;

/**
 * 短信异常类
 */
public class SmsException extends Exception {

    private SmsStatus smsStatus;

    /**
     * 当前响应码
     */
    private int code;
    private String msg;

    public void setSmsStatus(SmsStatus smsStatus) {
        this.smsStatus = smsStatus;
    }

    public SmsStatus getSmsStatus() {
        return smsStatus;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
        // Keeps smsStatus in step with the code; an unknown code such as 99 maps to noSuchStatus
        // (-1) while code itself stays 99.
        smsStatus = SmsStatus.getStatus(code);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public SmsException() {
        super();
    }


    /**
     * smsStatus is not set here, so getSmsStatus returns null until setSmsStatus or setCode is
     * called.
     */
    public SmsException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public SmsException(SmsStatus status) {
        super(status.getMsg());
        this.code = status.getCode();
        this.msg = status.getMsg();
        this.smsStatus = status;
    }

    public SmsException(SmsStatus status, String msg) {
        super(status.getMsg() + msg);
        this.code = status.getCode();
        this.msg = status.getMsg() + msg;
        this.smsStatus = status;
    }

    public SmsException(SmsStatus status, Exception e) {
        super(status.getMsg() + e.getMessage(), e);
        this.code = status.getCode();
        // The message prefix is looked up again from the code rather than read from status, and
        // smsStatus is left null.
        this.msg = SmsStatus.getStatus(this.code).getMsg() + e.getMessage();
    }

}
