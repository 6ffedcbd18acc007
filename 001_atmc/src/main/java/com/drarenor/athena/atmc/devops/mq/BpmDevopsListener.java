/*
 * Consumes exception-task reports from BPM. Each text payload on the BPM_ERROR_TO_ATMC queue is
 * parsed into a DevopsExceptionMqDTO and passed to DevopsService.processBpmExceptionMessage. The
 * delivery is then acknowledged on its channel.
 */
package com.drarenor.athena.atmc.devops.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;
import com.rabbitmq.client.Channel;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * @Description 监听来自BPM的异常任务报文
 */
@Slf4j
@Component
public class BpmDevopsListener {

    @Autowired
    private DevopsService devopsService;

    /**
     * Declares the queue as durable and not auto-deleted, and binds it to the direct
     * TaskEngineExchange with a routing key equal to the queue name. Only messages published with
     * that key reach this method.
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = "BPM_ERROR_TO_ATMC", durable = "true", autoDelete = "false"),
                    exchange = @Exchange(value = "TaskEngineExchange", type = "direct"),
                    key = "BPM_ERROR_TO_ATMC"
            )
    )
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        log.info("[BpmDevopsListener] 内容：{}", data);
        // A failure while parsing or processing is only logged together with the raw payload, so
        // it never propagates out of the listener.
        try{
            //清除掉threadlocal
            AppAuthContextHolder.clearContext();
            DevopsExceptionMqDTO message = JsonUtils.jsonToObject(data, DevopsExceptionMqDTO.class);

            devopsService.processBpmExceptionMessage(message);
        }catch(Exception e){
            log.warn("[BPM_ERROR_TO_ATMC_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
        }
        // This runs on both success and failure, so a message that cannot be handled is still
        // acknowledged and the broker does not redeliver it.
        channel.basicAck(tag, false);
    }

}
