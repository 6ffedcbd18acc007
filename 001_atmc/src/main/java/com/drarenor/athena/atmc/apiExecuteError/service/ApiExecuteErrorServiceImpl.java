/*
 * Sends an API-execution-error email through the email service, taking the template id and
 * receiver from configuration according to the requested type. The two supported types read
 * separate configuration keys, and any other type is rejected with a business exception.
 */
package com.drarenor.athena.atmc.apiExecuteError.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.config.ConfigLoadScheduler;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiExecuteErrorServiceImpl implements ApiExecuteErrorService {

    @Autowired
    private SendEmailService sendEmailService;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * 发送邮件
     */
    @Override
    public void sendEmail(String type, Map emailData) {
        // Matching ignores case, so "NOTIFYMAINTAINER" takes this branch; a null type matches
        // neither branch and reaches the exception.
        if(StringUtils.equalsIgnoreCase("notifyMaintainer",type)){
            String templateId = ConfigLoadScheduler.getConfigWithException("notifyMaintainerEmailTemplateId").getValue();
            String receiver = ConfigLoadScheduler.getConfigWithException("notifyMaintainerEmailReceiver").getValue();
            sendEmailService.sendEmailWithTemplate(templateId, receiver, emailData,null);
        }else if(StringUtils.equalsIgnoreCase("notifySolved",type)){
            String templateId = ConfigLoadScheduler.getConfigWithException("notifySolvedEmailTemplateId").getValue();
            String receiver = ConfigLoadScheduler.getConfigWithException("notifySolvedEmailReceiver").getValue();
            sendEmailService.sendEmailWithTemplate(templateId, receiver, emailData,null);
        }else{
            // The offending type is passed as the message argument, so a request with type "alert"
            // is reported with that value.
            throw ErrorCodeEnum.API_TYPE_ERROR.getBusinessExceptionWithArgs(new Object[]{type});
        }
    }

}
