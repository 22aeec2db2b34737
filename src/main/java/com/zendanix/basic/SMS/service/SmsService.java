/*
 * Contract for an SMS backend: submit an Sms request, reporting failure as SmsException, and look
 * up an earlier send's status by client id and serial number.
 */
package com.zendanix.basic.SMS.service;

import com.zendanix.basic.SMS.SmsException;
import com.zendanix.basic.SMS.bean.ReturnMsg;
import com.zendanix.basic.SMS.bean.Sms;

public interface SmsService {

    /**
     * 执行短信请求
     */
    ReturnMsg smsRequest(Sms sms) throws SmsException;

    /**
     * 根据流水号查询短信发送状态
     *
     * @param clientId  客户端id
     * @param serialNum 流水号
     */
    ReturnMsg getSmsStatus(String clientId, String serialNum) ;



}
