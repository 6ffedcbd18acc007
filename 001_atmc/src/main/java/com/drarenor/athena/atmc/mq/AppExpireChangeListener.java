/*
 * Consumes app-expiry change events from a durable queue bound to a fanout exchange. It dispatches
 * each event by type to AppExpireChangeService's expire, renew or clean handler. The payload is
 * parsed from JSON. The message is acknowledged manually after handling, whether handling
 * succeeded, failed or met an unknown type, so a processing error does not lead to redelivery.
 */
package com.drarenor.athena.atmc.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.config.RabbitConfig;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.mq.service.AppExpireChangeService;
import com.rabbitmq.client.Channel;

import java.io.IOException;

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
 * 监听应用过期变更消息：应用进入过期期、续订、进入清除期，处理该租户下应用的专案
 */
@Component
public class AppExpireChangeListener {

    private final static Logger log = LoggerFactory.getLogger(AppExpireChangeListener.class);

    /**
     * Event type names are compared case-insensitively, so "EXPIRE" and "Expire" both reach
     * handleAppExpire.
     */
    public static final String EVENT_EXPIRE = "expire";
    public static final String EVENT_RENEW = "renew";
    public static final String EVENT_CLEAN = "clean";

    @Autowired
    private AppExpireChangeService appExpireChangeService;

    /**
     * Fanout exchange: every bound queue receives each event; this service's queue survives broker
     * restarts and is not deleted when unused.
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = RabbitConfig.ATMC_APP_EXPIRE_CHANGE_QUEUE, durable = "true", autoDelete = "false"),
                    exchange = @Exchange(value = RabbitConfig.APP_EXPIRE_CHANGE_EXCHANGE, type = ExchangeTypes.FANOUT)
            )
    )
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        log.info("[ATMC_appExpireChangeQueue_DATA]: {}", data);
        try {
            //清除掉threadlocal
            AppAuthContextHolder.clearContext();
            // If parsing yields null, the getEventType call below throws and the catch logs it.
            TmAppExpireChangeComponentDTO change = JsonUtils.jsonToObject(data, TmAppExpireChangeComponentDTO.class);
            if (EVENT_EXPIRE.equalsIgnoreCase(change.getEventType())) {
                appExpireChangeService.handleAppExpire(change);
            } else if (EVENT_RENEW.equalsIgnoreCase(change.getEventType())) {
                appExpireChangeService.handleAppRenew(change);
            } else if (EVENT_CLEAN.equalsIgnoreCase(change.getEventType())) {
                appExpireChangeService.handleAppClean(change);
            } else {
                // Unknown or missing event types are only logged; the message is still
                // acknowledged.
                log.warn("[ATMC_appExpireChangeQueue] unknown eventType, data:{}", data);
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed, so the acknowledgement below is reached.
            log.warn("[ATMC_appExpireChangeQueue_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
        }
        // Acknowledges only this delivery tag (multiple=false), which removes the message from the
        // queue even when handling failed.
        channel.basicAck(tag, false);
    }
}
