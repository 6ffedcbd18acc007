package com.drarenor.athena.atmc.apiExecuteError.service;

import java.util.Map;

/**
 * api执行异常的接口
 *
 */
public interface ApiExecuteErrorService {


    /**
     * 发送邮件
     */
    public void sendEmail(String type, Map emailData);

}
