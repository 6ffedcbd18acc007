/*
 * Builds a localized title, text, label and link for one backlog and hands them to
 * SendMessageXhService as a URL message addressed to the backlog's performer.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Tells the performer of a new PTM backlog through the DingDing assistant: a card with a link
 * that opens the backlog on mobile.
 */
@Service
public class BacklogRemindDingDingService {

    /**
     * Path appended to the environment's mobile URI to form the card's link.
     */
    private static final String TASK_SHARED_URL = "/mobile/v1/sso/dingding";

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageXhService sendMessageXhService;

    @Autowired
    private EnvProperties envProperties;

    public void sendPerformerNewBacklog(PtmBacklogMessageDTO.Backlog backlog, AuthoredUser user) {
        // The backlog's locale wins, with dashes turned to underscores, e.g. "en-US" becomes
        // "en_US"; without one, a SIMPLIFIED_CHINESE default language gives zh_CN and any other
        // value zh_TW.
        String locale = StringUtils.isNotBlank(backlog.getLocale()) ? backlog.getLocale().replace("-", "_")
                : ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage()) ? "zh_CN" : "zh_TW");
        // An empty task name falls back to the definition name before being resolved for the
        // locale.
        String taskName = MessageUtils.getMessageByLanguage(StringUtils.defaultIfEmpty(backlog.getTaskName(), backlog.getTaskDefName()), locale);
        String title = String.format(messageUtils.getMessageByLangName("line.message.title", locale), taskName);
        // The content template is filled with tenant id, performer id and task name in that order.
        String text = String.format(messageUtils.getMessageByLangName("line.new.message.content", locale),
                backlog.getTenantId(), backlog.getPerformerId(), taskName);
        // Example: mobile URI, then the path, then ?taskId=<backlogId>&targetTenantId=<tenantId>.
        String uri = envProperties.getMobileUri() + TASK_SHARED_URL + "?taskId=" + backlog.getBacklogId()
                + "&targetTenantId=" + backlog.getTenantId();
        MessageUrlDTO.MessageContext context = MessageUrlDTO.MessageContext.builder().title(title).text(text).uri(uri)
                .label(messageUtils.getMessageByLangName("line.new.message.label", locale)).build();
        // The card goes to the performer id, the same id shown in the text.
        sendMessageXhService.sendUrl(MessageUrlDTO.builder().context(context).targetUserId(backlog.getPerformerId()).build());
    }
}
