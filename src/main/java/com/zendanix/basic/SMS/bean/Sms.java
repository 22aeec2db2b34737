/*
 * Request payload for a templated SMS: client id, template code, serial number, target phones and
 * template parameters. Hibernate Validator constraints cover length and non-emptiness. Fluent
 * methods return this so a request can be built in one chain, and the varargs setters replace the
 * lists wholesale.
 */
package com.zendanix.basic.SMS.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 发送信息的实体类
 */
public class Sms implements Serializable {

    //客户端id
    @Length(max = 64)
    @NotBlank
    private String clientId;
    /**
     * 模版号
     */
    private int templateCode;

    /**
     * 流水号，最长255位
     */
    @Length(max = 255)
    @NotBlank
    private String serialNum;

    /**
     * 手机号
     */
    @NotEmpty
    private List<String> phones;

    /**
     * 模版中的参数，一一对应好
     */
    @NotEmpty
    private List<String> params;

    public Sms() {
    }

    public Sms(String clientId, int templateCode) {
        this.clientId = clientId;
        this.templateCode = templateCode;
    }

    /**
     * Same effect as the two-argument constructor but chainable; the templateId argument is stored
     * as templateCode.
     */
    public Sms userInfo(String clientId, int templateId) {
        this.clientId = clientId;
        this.templateCode = templateId;
        return this;
    }


    public Sms smsMsg(String serialNum, String... params) {
        this.serialNum = serialNum;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove on
        // getParams throws UnsupportedOperationException. Passing no params yields an empty list,
        // which fails the NotEmpty check.
        this.params = Arrays.asList(params);
        return this;
    }


    /**
     * Replaces params only, leaving serialNum untouched, unlike smsMsg.
     */
    public Sms contents(String... params) {
        this.params = Arrays.asList(params);
        return this;
    }


    public Sms phones(String... phones) {
        this.phones = Arrays.asList(phones);
        return this;
    }



    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(int templateCode) {
        this.templateCode = templateCode;
    }

    public List<String> getPhones() {
        return phones;
    }

    /**
     * 设置手机号
     */
    public void setPhones(String... phones) {
        this.phones = Arrays.asList(phones);
    }


    public List<String> getParams() {
        return params;
    }

    public void setParams(String... params) {
        this.params = Arrays.asList(params);
    }

    public void setPhone(String phone) {
        // Replaces any existing phones with an immutable one-element list; even a null phone gives
        // size one, so NotEmpty passes.
        this.phones = Collections.singletonList(phone);
    }

    @Override
    public String toString() {
        return "Sms{" +
                "clientId='" + clientId + '\'' +
                ", templateCode=" + templateCode +
                ", serialNum='" + serialNum + '\'' +
                ", phones=" + phones +
                ", params=" + params +
                '}';
    }

}
