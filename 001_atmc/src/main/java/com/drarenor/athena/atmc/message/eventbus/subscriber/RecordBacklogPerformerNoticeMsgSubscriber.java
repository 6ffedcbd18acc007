/*
 * Sends notices about a backlog to its performer and, when the performer has a separate proxy, to
 * that proxy as well. noticeBacklogPerformer puts the event's user into the auth context and calls
 * buildMessageDO. buildMessageDO looks up the users, picks the token for the proxy lookup by
 * tenant, and calls packageMessageDO once per recipient. Message fields come from the backlog, the
 * task, the performer record and, when one exists for the backlog, an ActivityDefine row. Any
 * exception is logged as a warning and stops further processing.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.MessageBoard;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RecordBacklogPerformerNoticeMsgSubscriber extends AbstractRecordMsgSubscriber {

    private static final Logger logger = LoggerFactory.getLogger(RecordBacklogPerformerNoticeMsgSubscriber.class);

    @Subscribe
    public void noticeBacklogPerformer(RecordBacklogPerformerNoticeMsgEvent event) {
        // If a failure occurs after the performer's message is saved, that message stays stored
        // and only the proxy's message is lost.
        try {
            Task task = event.getContent().getTask();
            Backlog backlog = event.getContent().getBacklog();
            BacklogPerformer backlogPerformer = event.getBacklogPerformer();
            AuthoredUser authoredUser = event.getAuthoredUser();
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

            buildMessageDO(task, backlog, backlogPerformer, authoredUser);

        } catch (Exception ex) {
            logger.warn("发送通知执行人消息失败，错误{}", ex);
        }
    }
    /**
     * 打包数据
     */
    private MessageDO packageMessageDO(Task task, Backlog backlog, BacklogPerformer backlogPerformer, UserDTO userDTO, AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();
        // Recipient and language follow the given user, but the tenant comes from the backlog,
        // which may differ from the caller's tenant.
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(backlog.getTenantId());
        toRecordMsg.setSource("athena");
        // The recipient's language is fetched using the caller's tenant and token.
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        // The task name is resolved into the recipient's language for the content's "name" field.
        String targetName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        //用户名为 undefined 时改用 Athena
        String userName = StringUtils.equalsIgnoreCase(authoredUser.getUserName(),"undefined")?"Athena":authoredUser.getUserName();
        String title = String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.title", langName), userName);
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        ActivityDefine activityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        // An ActivityDefine row for this backlog marks the flow-engine case. In that case its
        // tmActivityId becomes the subtype and its activity name is shown; otherwise the backlog's
        // activity code and content are used.
        boolean isFlowEngine = null != activityDefine;
        String tmActivityId=isFlowEngine?activityDefine.getTmActivityId():backlog.getActivityCode(); 
        toRecordMsg.setSubType(tmActivityId);
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.INTERNAL_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.NOTICE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        toRecordMsg.setStartTime(backlog.getStartTime()); //范围起
        toRecordMsg.setEndTime(backlog.getEndTime()); //范围止

        JSONObject content = new JSONObject();
        // In the flow-engine case the id placed in the content is the performer record's
        // backlogId, otherwise the backlog's own id. Either way it is stored as a string.
        long backlogId=isFlowEngine ? backlogPerformer.getBacklogId():backlog.getId(); 
        content.put("id", String.valueOf(backlogId));
        content.put("title", title);
        // The content holds full timestamps, while the message text below shows only the end time
        // as MM.dd.
        content.put("startTime", formatDate(backlog.getStartTime()));
        content.put("endTime", formatDate(backlog.getEndTime()));
        content.put("name", targetName);
        content.put("status", 0);

        // proxyToken is added only when it is non-blank; otherwise the key is absent.
        if (StringUtils.isNotBlank(backlogPerformer.getProxyToken())) {
            content.put("proxyToken", backlogPerformer.getProxyToken());
        }
        String tmActivityName= isFlowEngine ? activityDefine.getTmActivityName():backlog.getContent();
        String backlogName = MessageUtils.getMessageByLanguage(tmActivityName, langName);
        // Template arguments are the end time as MM.dd, then the localized backlog or activity
        // name.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.msg", langName), TimeUtils.format(backlog.getEndTime(), "MM.dd"), backlogName);
        content.put("msg", msg);

        // A non-blank comment becomes a one-entry message board: the comment is trimmed, stamped
        // with the current time and credited to the caller. A blank comment leaves the key out.
        if (StringUtils.isNotBlank(backlogPerformer.getComment())) {
            List<MessageBoard> messageBoards = Lists.newArrayList();
            MessageBoard messageBoard = new MessageBoard();
            messageBoard.setComment(backlogPerformer.getComment().trim());
            messageBoard.setDate(formatDate(LocalDateTime.now()));
            messageBoard.setCommenter(authoredUser);
            messageBoards.add(messageBoard);
            content.put("messageBoard", messageBoards);
        }

        toRecordMsg.setContent(content);

        return toRecordMsg;
    }

    /*
     * 发送消息
     */
    private void buildMessageDO(Task task, Backlog backlog, BacklogPerformer backlogPerformer, AuthoredUser authoredUser) {
        logger.info("RecordBacklogPerformerNoticeMsgSubscriber.buildMessageDO task:{} backlog:{} ,backlogPerformer:{},authorUser:{}", task, backlog, backlogPerformer, authoredUser.getUserId());
        /*处理执行人消息*/
        UserDTO performerUser = userService.query(backlogPerformer.getPerformerId(), authoredUser.getToken());
        MessageDO performerMessage = packageMessageDO(task, backlog, backlogPerformer, performerUser, authoredUser);
        logger.info("send RecordBacklog msg to performer with message:{}", performerMessage);
        sendMessageService.saveNewMessage(authoredUser, performerMessage);

        /*处理代理人消息*/
        ProxyUserDTO proxyInfo = null;
        // For a backlog in the caller's tenant, the proxy lookup uses the caller's token. For a
        // backlog in another tenant, a virtual token for that tenant is fetched first.
        if (Objects.equals(authoredUser.getTenantId(), backlog.getTenantId())) {
            proxyInfo = eocService.getProxyUser(backlogPerformer.getPerformerId(), authoredUser.getToken());
        } else {
            String targetTenantVirtualToken = tenantTokenService.queryVirtualToken(backlog.getTenantId());
            proxyInfo = eocService.getProxyUser(backlogPerformer.getPerformerId(), targetTenantVirtualToken);
        }
        // The proxy gets a message only when a proxy user id exists and differs from the
        // performer's id. The message is rebuilt through packageMessageDO, so its recipient and
        // language follow the proxy.
        if (null != proxyInfo && null != proxyInfo.getUserId() && !proxyInfo.getUserId().equals(performerUser.getId())) {
            UserDTO proxyUser = userService.query(proxyInfo.getUserId(), authoredUser.getToken());
            MessageDO proxyMessage = packageMessageDO(task, backlog, backlogPerformer, proxyUser, authoredUser);
            logger.info("send RecordBacklog msg to proxy user with message:{}", proxyMessage);
            sendMessageService.saveNewMessage(authoredUser, proxyMessage);
        }
    }
}
