package com.zenlevan.chat;

/**
 * 验证码短信的接收者: ActivityGetSMSCode 只声明这个类型的字段 (smsreceiver), 从不创建或注册它。
 */
public class AddF_SmsReceiver {
}
