/*
 * Each delivery is handled in one pass. The raw JSON is read into a Map, the token field is
 * resolved to an AuthoredUser, and that user is put in the thread's auth context and also passed
 * on. consume then routes on type to the task, project, data-consistency or trace-backlog service.
 * The context is cleared before and after, so a listener thread never handles a message under the
 * previous one's user.
 */
package com.drarenor.athena.atmc.ptm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.ptm.PtmConstant;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmTraceBacklogDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqDataConsistencyService;
import com.drarenor.athena.atmc.ptm.service.PtmMqProjectService;
import com.drarenor.athena.atmc.ptm.service.PtmMqTaskService;
import com.drarenor.athena.atmc.ptm.service.impl.PtmTraceBacklogServiceImpl;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * PTM消息接收: the messages PTM sends this service on the topic exchange athena.ptm.message, key
 * athena.ptm.message.atmc (PtmConstant). A message is {"type", "operation": "ADD"|"CLOSE", "token": the token
 * of the user it is handled for, "data"[, "user"]}; type tells what data is:
 * backlog (PtmBacklogMessageDTO.Backlog; one in ASA's channel is handed on to ASA), workItem
 * (PtmDataConsistencyMessageDTO.WorkItem), signInform, projectCard (PtmProjectCardDataDTO), project
 * (PtmProjectDataDTO), dataConsistency (PtmDataConsistencyMessageDTO.MqData, with user {userId, locale}) and
 * traceBacklog (PtmTraceBacklogDTO: a problem-solving project traced on its original backlog).
 * Every delivery is acked; a failed one is logged with its data.
 */
@Component
public class PtmListener {

    private final static Logger log = LoggerFactory.getLogger(PtmListener.class);

    @Autowired
    private TokenVerifyService tokenVerifyService;
    @Autowired
    private PtmMqTaskService ptmMqTaskService;
    @Autowired
    private PtmMqProjectService ptmMqProjectService;
    @Autowired
    private PtmMqDataConsistencyService ptmMqDataConsistencyService;
    @Autowired
    private PtmTraceBacklogServiceImpl ptmTraceBacklogService;
    @Autowired
    private AsaService asaService;

    /**
     * The queue is declared durable and not auto-deleted, so it outlives consumer disconnects and
     * broker restarts.
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = PtmConstant.PTM_MQ_QUENE_NAME, durable = "true", autoDelete = "false"),
                    exchange = @Exchange(value = PtmConstant.PTM_MQ_EXCHANGE_NAME, type = ExchangeTypes.TOPIC),
                    key = PtmConstant.PTM_MQ_ROUTING_NAME
            )
    )
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        log.info("[PTM_MQ_QUENE_DATA]: {}", data);
        try {
            //清除掉threadlocal
            AppAuthContextHolder.clearContext();
            // The JSON is parsed here only to read type and token; consume parses it again into
            // the DTO for that type.
            Map message = JsonUtils.jsonToObject(data, Map.class);
            AuthoredUser user = tokenVerifyService.getUserInfo(MapUtils.getString(message, "token"));
            // The user is set in the context before dispatch, so the services called from consume
            // run under this message's user.
            AppAuthContextHolder.getContext().setAuthoredUser(user);
            consume(MapUtils.getString(message, "type"), data, message, user);
        } catch (Exception e) {
            log.warn("[PTM_MQ_QUENE_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
        }
        // The ack sits outside the try, so a failed message is not redelivered. Its only trace is
        // the warning above. multiple=false acks this delivery's tag alone.
        channel.basicAck(tag, false);
        // Clears the user again so it does not linger on the pooled listener thread after the
        // message is done.
        AppAuthContextHolder.clearContext();
    }

    /**
     * Most branches re-read the whole message into the type's DTO. traceBacklog instead
     * re-serializes only the data node and reads that.
     */
    private void consume(String type, String data, Map message, AuthoredUser user) {
        if ("backlog".equals(type)) {
            PtmBacklogMessageDTO backlogMessage = JsonUtils.jsonToObject(data, PtmBacklogMessageDTO.class);
            ptmMqTaskService.processBacklogMessage(backlogMessage, user);
            // ASA gets the backlog only after the local copy and its events are handled, and only
            // when isAsa accepts it. If processBacklogMessage throws, ASA is skipped.
            if (asaService.isAsa(backlogMessage.getData())) {
                asaService.ptmMqMessageReceiveAsa(backlogMessage.getData(), backlogMessage.getOperation());
            }
        } else if ("workItem".equals(type)) {
            ptmMqTaskService.processWorkItemMessage(JsonUtils.jsonToObject(data, PtmWorkItemMessageDTO.class), user);
        } else if ("signInform".equals(type)) {
            ptmMqTaskService.processSignInformMessage(JsonUtils.jsonToObject(data, PtmSignInformMessageDTO.class), user);
        } else if ("projectCard".equals(type)) {
            ptmMqProjectService.processProjectCardMessage(JsonUtils.jsonToObject(data, PtmProjectCardMessageDTO.class), user);
        } else if ("project".equals(type)) {
            ptmMqProjectService.processProjectMessage(JsonUtils.jsonToObject(data, PtmProjectMessageDTO.class), user);
        } else if ("dataConsistency".equals(type)) {
            ptmMqDataConsistencyService.processDataConsistencyMessage(JsonUtils.jsonToObject(data, PtmDataConsistencyMessageDTO.class), user);
        } else if ("traceBacklog".equals(type)) {
            PtmTraceBacklogDTO trace = JsonUtils.jsonToObject(JsonUtils.objectToString(message.get("data")), PtmTraceBacklogDTO.class);
            // The state is updated first, so tryCloseBacklog sees the traced state.
            ptmTraceBacklogService.updateBacklogState(trace);
            ptmTraceBacklogService.tryCloseBacklog(trace);
        } else {
            // A missing or unknown type is only logged; the message is still acked.
            log.warn("[PTM_MQ_QUENE] unknown type, data:{}", data);
        }
    }
}
