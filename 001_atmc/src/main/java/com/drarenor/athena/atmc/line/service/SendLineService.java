/*
 * Builds and sends line messages that link a performer to a backlog through a mobile single
 * sign-on URL. isSendLine decides whether a backlog qualifies for line. sendLineMessage sends a
 * message for one backlog as the given user's tenant. reSendLineMessage asks the PTM service for
 * matching backlogs and sends a new-task message for each one. Both send paths share
 * dealLineMessage, which localizes the title, text and label, and genTaskLinkUrl, which builds the
 * link. The finished message goes to the messaging service, addressed to the performer.
 */
package com.drarenor.athena.atmc.line.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineBacklogDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;
import com.drarenor.athena.atmc.line.model.LineDataDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理line消息逻辑
 **/
@Service
public class SendLineService {
    private static final Logger log = LoggerFactory.getLogger(SendLineService.class);

    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private SendMessageXhService sendMessageXhService;
    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private TenantTokenService tenantTokenService;

    public static final String ACCOUNT_TYPE_ENTERPRISE = "ENTERPRISE";
    private final static String TASK_SHARED_URL = "/mobile/v1/sso/line";

    /**
     * Returns true only when the source type is exactly "ask" and the channel list contains
     * "line". A null backlog, a blank source type or an empty channel list gives false.
     */
    public Boolean isSendLine(PtmBacklogMessageDTO.Backlog backlog){
        if(backlog == null){
            return false;
        }
        String sourceType = backlog.getSourceType();
        List<String> channel = backlog.getChannel();
        log.info("isSendLine:sourceType:{},channel:{}",sourceType,channel);
        log.info("isSendLine:{}",StringUtils.isNotBlank(sourceType) && CollectionUtils.isNotEmpty(channel) && "ask".equals(sourceType) && channel.contains("line"));
        return StringUtils.isNotBlank(sourceType) && CollectionUtils.isNotEmpty(channel) && "ask".equals(sourceType) && channel.contains("line");
    }

    private MessageUrlDTO dealLineMessage(String proxyToken, LineDataDTO lineDataDTO, Boolean isClosed, String tenantId) {
        // Any default language other than "SIMPLIFIED_CHINESE", null included, falls back to
        // zh_TW.
        String locale = ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage())) ? "zh_CN" : "zh_TW";
        String taskName = MessageUtils.getMessageByLanguage(lineDataDTO.getTaskName(), locale);
        String title = String.format(messageUtils.getMessageByLangName("line.message.title", locale), taskName);
        // isClosed chooses both the content key and the label key. Because it is unboxed here, a
        // null flag throws.
        String contentKey = !isClosed ? "line.new.message.content" : "line.closed.message.content";
        // The content template takes its arguments in the order tenant id, performer id, task
        // name, so templates must keep placeholders in that order.
        String content = String.format(messageUtils.getMessageByLangName(contentKey, locale), tenantId, lineDataDTO.getPerformerId(), taskName);
        String backlogUrl = genTaskLinkUrl(proxyToken, lineDataDTO.getBacklogId(), "", lineDataDTO.getTargetTenantId());
        String labelKey = !isClosed ? "line.new.message.label" : "line.closed.message.label";
        String label = messageUtils.getMessageByLangName(labelKey, locale);
        MessageUrlDTO.MessageContext messageContext = MessageUrlDTO.MessageContext.builder().title(title).text(content).uri(backlogUrl).label(label).build();
        return MessageUrlDTO.builder().context(messageContext).targetUserId(lineDataDTO.getPerformerId()).build();
    }

    /**
     * The user must be non-null. The user's tenant id both fetches the virtual proxy token and
     * fills the tenant placeholder of the content.
     */
    public void sendLineMessage(AuthoredUser user,LineDataDTO lineDataDTO,Boolean isClosed) {
        MessageUrlDTO messageDTO = dealLineMessage(tenantTokenService.queryVirtualToken(user.getTenantId()), lineDataDTO, isClosed, user.getTenantId());
        sendMessageXhService.sendUrl(messageDTO);
    }

    /**
     * On a non-empty result the map holds only the code, with no "msg" entry.
     */
    public Map<String, Object> reSendLineMessage(PtmLineParamDTO lineParamDTO) {
        Map<String,Object> result = new HashMap<>();
        List<PtmLineBacklogDTO.BacklogData> lineBacklogDTOList = ptmService.getLineBacklogs(lineParamDTO);
        // A null or empty backlog list returns "000" with a localized message, and nothing is
        // sent.
        if(CollectionUtils.isEmpty(lineBacklogDTOList)){
            result.put("code","000");
            result.put("msg", messageUtils.getMessage("line.re.send.backlog.empty"));
            return result;
        }
        // Messages are sent one at a time in list order, always with the new-message template. An
        // exception for one backlog ends the loop, so later backlogs are not sent and no "001" is
        // returned.
        lineBacklogDTOList.forEach(backlog -> {
            // The task name is read from the backlog record, so each backlog costs one extra PTM
            // call.
            PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(backlog.getId());
            LineDataDTO lineDataDTO = LineDataDTO.builder().backlogId(backlog.getId())
                    .performerId(backlog.getPerformerId())
                    .targetTenantId(backlog.getTenantId())
                    .taskName(ptmBacklogRecordDTO.getName()).build();
            MessageUrlDTO messageDTO = dealLineMessage(backlog.getProxyToken(), lineDataDTO, false, backlog.getTenantId());
            sendMessageXhService.sendUrl(messageDTO);
        });
        result.put("code","001");
        return result;
    }

    /**
     * 生成待阅url
     *
     * @param backlogId 待辦(工作)清单唯一码
     * @param accountType 待辦(工作)通知人账号类型
     * @param targetTenantId 任务发发布者所在租户id
     * @return 待阅url
     */
    private String genTaskLinkUrl(String proxyToken, Long backlogId, String accountType,String targetTenantId){
        // Example: backlogId 42, proxy token T and tenant t1 give mobile URI +
        // "/mobile/v1/sso/line?taskId=42&proxyToken=T&targetTenantId=t1". Values are appended
        // without URL encoding.
        StringBuilder taskSharedUrl = new StringBuilder(envProperties.getMobileUri() + TASK_SHARED_URL)
                .append("?").append("taskId=").append(backlogId)
                .append("&").append("proxyToken=").append(proxyToken)
                .append("&").append("targetTenantId=").append(targetTenantId);

        // "&ver=20" is appended only when the account type equals "ENTERPRISE".
        if (ACCOUNT_TYPE_ENTERPRISE.equals(accountType)) {
            taskSharedUrl.append("&ver=20");
        }
        return taskSharedUrl.toString();
    }
}
