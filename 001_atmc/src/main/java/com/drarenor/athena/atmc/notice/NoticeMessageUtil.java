/*
 * Decides and delivers notice mail. checkSendType reads the user's stored notice setting from
 * UserService. sendNoticeWithMail and sendRemindNotice both go through sendMail. sendMail looks up
 * the receiver's address, fills the template data map and hands it to SendEmailService with a
 * template chosen by language. The mail methods do not check the setting themselves; callers
 * decide from checkSendType whether to send mail.
 */
package com.drarenor.athena.atmc.notice;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * How a user gets notices: the user's personal setting "noticeSendType" (catalog "notice") in IAM
 * says 0 message center only (also when unset), 1 mail only, 2 both; mails go out with the
 * notification template of the message language.
 */
@Component
public class NoticeMessageUtil {

    private static final Logger log = LoggerFactory.getLogger(NoticeMessageUtil.class);

    static final String SEND_TYPE_KEY = "noticeSendType";
    static final String SEND_TYPE_CATALOG = "notice";

    @Autowired
    private UserService userService;

    @Autowired
    private SendEmailService sendEmailService;

    @Autowired
    private EnvProperties envProperties;

    /**
     * Returns 0 when the setting is missing or null or its text is not numeric; for example, "2"
     * gives 2, while "2a" or "-1" give 0.
     */
    public Integer checkSendType(Long tenantSid, String userId) {
        PersonalizedDto setting = userService.queryPersonalizedInfo(tenantSid, userId, SEND_TYPE_KEY, SEND_TYPE_CATALOG);
        if (setting == null || setting.getValue() == null || !StringUtils.isNumeric(setting.getValue().toString())) {
            return 0;
        }
        return Integer.valueOf(setting.getValue().toString());
    }

    public void sendNoticeWithMail(AuthoredUser user, MessageDO message) {
        // A message without content still sends a mail, with a null body.
        Map<String, Object> content = message.getContent() == null ? new HashMap<>() : message.getContent();
        // An "emailMsg" entry takes precedence over "msg", so a mail can carry text that differs
        // from the message-center content.
        Object msg = content.containsKey("emailMsg") ? content.get("emailMsg") : content.get("msg");
        // The message's own tenant wins and the acting user's tenant id is used when it is null or
        // empty; the tenant name always comes from the acting user.
        sendMail(message.getUserId(), message.getUserName(), message.getLangName(), message.getTitle(), msg,
                StringUtils.defaultIfEmpty(message.getTenantId(), user.getTenantId()), user.getTenantName());
    }

    public void sendRemindNotice(AppMessageDTO message) {
        // Receivers come first, and the target user is used only when there are none; for example,
        // two receivers plus a target user mail just the two receivers.
        List<String> userIds = new ArrayList<>();
        if (message.getReceivers() != null) {
            for (AppMessageReceiverDTO receiver : message.getReceivers()) {
                userIds.add(receiver.getUserId());
            }
        }
        if (userIds.isEmpty() && message.getTargetUser() != null) {
            userIds.add(message.getTargetUser().getId());
        }
        AuthoredUser user = message.getAuthoredUser();
        // Remind mails go out without a user name or language, so they fall back to the user id as
        // the name and to the zh_CN template choice.
        for (String userId : userIds) {
            sendMail(userId, null, null, message.getTitle(), message.getMsg(),
                    user == null ? null : user.getTenantId(), user == null ? null : user.getTenantName());
        }
    }

    private void sendMail(String userId, String userName, String langName, String title, Object msg, String tenantId, String tenantName) {
        String email = userService.queryUserEmail(userId);
        // A user without an address is skipped with an info log instead of an error, so one
        // missing address does not stop mails to the other receivers.
        if (StringUtils.isBlank(email)) {
            log.info("no e-mail address for user {}, notice mail not sent", userId);
            return;
        }
        // Normalizes the language to underscore form: "zh-TW" becomes "zh_TW", and null or empty
        // becomes "zh_CN".
        String lang = StringUtils.replace(StringUtils.defaultIfEmpty(langName, "zh_CN"), "-", "_");
        Map<String, Object> data = new HashMap<>();
        data.put("userName", StringUtils.defaultIfEmpty(userName, userId));
        data.put("title", title);
        data.put("msg", msg);
        // Every mail links to the console address from the environment settings.
        data.put("contentLink", envProperties.getConsoleUri());
        data.put("tenantId", tenantId);
        data.put("tenantName", tenantName);
        sendEmailService.sendEmailWithTemplate(templateOf(lang), email, data, null);
    }

    /**
     * zh_TW and en_US have their own templates; any other value, including zh_CN or an unknown
     * language, uses the ZH_CH template.
     */
    private static String templateOf(String lang) {
        if ("zh_TW".equals(lang)) {
            return "ATHENA_NOTIFICATION_ZH_TW";
        }
        return "en_US".equals(lang) ? "ATHENA_NOTIFICATION_EN_US" : "ATHENA_NOTIFICATION_ZH_CH";
    }
}
