/*
 * Serializable reply holding a return code and message. It is built directly, from an SmsStatus,
 * from a status plus appended detail, or copied from an SmsException, so successes and errors
 * share one shape.
 */
package com.zendanix.basic.SMS.bean;

import com.zendanix.basic.SMS.SmsException;
import com.zendanix.basic.SMS.SmsStatus;

import java.io.Serializable;

/**
 * 短信请求的返回码及返回信息
 */
public class ReturnMsg implements Serializable {

    private int returnCode;

    private String returnMsg;

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnMsg() {
    }

    public ReturnMsg(int returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
    }



    public ReturnMsg(SmsStatus smsStatus) {
        this.returnCode = smsStatus.getCode();
        this.returnMsg = smsStatus.getMsg();
    }

    public ReturnMsg(SmsStatus smsStatus, String msg) {
        this.returnCode = smsStatus.getCode();
        // Detail is joined with no separator, fitting messages that end in a colon;
        // thisPhoneReachLimit with a phone number yields the message followed directly by that
        // number.
        this.returnMsg = smsStatus.getMsg() + msg;
    }

    /**
     * Copies the exception's code and msg fields, not getMessage; for an exception from the
     * no-argument constructor, msg is null and code is 0, the success code.
     */
    public ReturnMsg(SmsException smsException) {
        this.returnCode = smsException.getCode();
        this.returnMsg = smsException.getMsg();
    }

    @Override
    public String toString() {
        return "ReturnMsg{" +
                "returnCode=" + returnCode +
                ", returnMsg='" + returnMsg + '\'' +
                '}';
    }
}
