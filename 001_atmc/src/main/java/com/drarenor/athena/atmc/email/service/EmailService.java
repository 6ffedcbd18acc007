/*
 * Declares the email operations the rest of the program calls: sending and resending mail,
 * building task email content and task links, binding and listing templates, reading and editing
 * email rules, and switching template state. Only the contract is declared here, and the behaviour
 * comes from whichever class implements it.
 */
package com.drarenor.athena.atmc.email.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.email.domain.EmailResendBacklogDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendDTO;
import com.drarenor.athena.atmc.email.domain.EmailRulesDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateBindDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateListDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateStateDTO;

import net.sf.json.JSONObject;

public interface EmailService {
    /**
     * Interface fields are implicitly public static final, so this key is one shared constant for
     * every implementation and caller.
     */
    String EMAIL_MESSAGE = "emailMessage";

    void resendEmail(EmailResendDTO emailResendDTO);

    JSONObject replaceEmailEventId(String fromId, JSONObject emailEvent);

    /**
     * This overload takes a message that is already built as JSON, while the other takes type,
     * recipient account, data, sender id and language separately.
     */
    void sendEmail(JSONObject msgContent);

    JSONObject buildTaskEmailContent(JSONObject content, Long bpmInstId, String taskId, String language);

    void sendEmail(Long type, String toAccount, JSONObject data, String fromId, String language);

    void bindTemplate(EmailTemplateBindDTO emailTemplateBindDTO);

    EmailTemplateListDTO templateList(AuthoredUser user, Long type, Long id);

    /**
     * Declares a checked Exception, so callers of this method and of editEmailRules must catch or
     * rethrow it.
     */
    EmailRulesDTO emailRules(AuthoredUser user, Long flag) throws Exception;

    void editEmailRules(AuthoredUser user, EmailRulesDTO emailRulesDTO)  throws Exception;

    void changeTemplateState(AuthoredUser user, EmailTemplateStateDTO emailTemplateStateDTO);

    void resendBacklogEmail(EmailResendBacklogDTO backlogDTO);

    String genTaskLinkUrl(Long flowId, String routeId, String language);
}
