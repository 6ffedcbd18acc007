/*
 * Consumes messages from the durable BPM_MESSAGE_TO_ATMC RabbitMQ queue, hands them to
 * BpmListenerService and acknowledges each one by hand. Each payload is parsed as JSON. When it
 * carries a type, a Redis lock keyed by tenant and process serial number makes messages for the
 * same process run one at a time, and project or task messages go to consumeProcess or
 * consumeTask. Failures are counted per payload in the FlowEngine_Log Mongo collection by
 * retryBpmMessage. That count decides whether the message is requeued or acknowledged and dropped.
 * The auth context is cleared before and after each message.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

@Component
public class BpmListener {
    private final static Logger log = LoggerFactory.getLogger(BpmListener.class);

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private RedisLockRegistry redisLockRegistry;
    @Autowired
    BpmListenerService bpmListenerService;
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;

    private final static String MONGODB_COLLECTION_NAME = "FlowEngine_Log";
    /**
     * Passed to tryLock as the longest wait, in seconds, for the per-process lock; it does not
     * limit how long the lock is then held.
     */
    private final static long LOCK_TIME = 10L;//锁超時時間10s

    @RabbitListener(queuesToDeclare = @Queue(value = "BPM_MESSAGE_TO_ATMC", durable = "true", autoDelete = "false"))
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        boolean locked = false;
        boolean successed = false;
        // Stays 0 unless an exception is caught. So a lock wait that times out (no exception,
        // successed false) leads to a requeue whenever the configured retry limit is above 0.
        Integer retryCount = 0;
        try {
            log.info("[BPM_MESSAGE_TO_ATMC_DATA]: {}", data);
            // Cleared first so an authored user left on this listener thread by an earlier message
            // is not reused; the consume methods set a fresh user for each message.
            AppAuthContextHolder.clearContext();
            //按默认语言设置消息处理的语言环境
            if ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if ("TRADITIONAL_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
            }
            Map bpm = JsonUtils.jsonToObject(data, Map.class);
            // Messages without a type key are acknowledged without any processing. A type other
            // than project or task still takes the lock and is acknowledged as handled.
            if (bpm.containsKey("type")) {
                // A missing message list, empty list or missing tenantId or processSerialNumber
                // throws here and goes to the catch block as a failed attempt.
                String lockKey = getLockKey(bpm);
                Lock lock = redisLockRegistry.obtain(lockKey);

                try {
                    //获取锁
                    if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                        locked = true;
                        if (Objects.equals(bpm.get("type"), "project")) {
                            bpmListenerService.consumeProcess(data);
                        } else if (Objects.equals(bpm.get("type"), "task")) {
                            bpmListenerService.consumeTask(data);
                        }
                        successed = true;
                    }
                } finally {
                    //释放锁
                    if (locked) {
                        lock.unlock();
                    }
                }
            } else {
                successed = true;
            }
        } catch (Exception e) {
            successed = false;
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
            // Records the failure and returns how many times this exact payload has failed,
            // counting this attempt.
            retryCount = this.retryBpmMessage(data, e);
            if(e instanceof BusinessException){
                BusinessException be = (BusinessException)e;
                // This error code pushes the count past the limit, so the message is acknowledged
                // at once instead of being requeued.
                if(be!=null&&Objects.equals(be.getErrorCode(), "P.ATMC.550.0003")){
                    retryCount = envProperties.getBpmMqRetryCount()+1;
                }
            }
        }

        // Example with a limit of 3: failures 1 and 2 are rejected with requeue, and the third
        // failure reaches 3 and is acknowledged, which removes the message from the queue.
        if (successed || retryCount >= envProperties.getBpmMqRetryCount()) {
            channel.basicAck(tag, false);
        } else {
            //true代表requeue
            channel.basicReject(tag, true);
        }

        AppAuthContextHolder.clearContext();
    }

    /**
     * Builds the lock key from the first entry of the message list only, e.g. tenantId t1 and
     * processSerialNumber 42 give atmc:BpmListener:t1.42. The values are turned into strings
     * first, so MessageFormat adds no number grouping.
     */
    private String getLockKey(Map bpm) {
        List<Map> messageList = (List) bpm.get("message");
        Map message = messageList.get(0);
        String processSerialNumber = message.get("processSerialNumber").toString();
        String tenantId = message.get("tenantId").toString();
        String lockKey = MessageFormat.format("atmc:BpmListener:{0}.{1}", tenantId, processSerialNumber);

        return lockKey;
    }

    /**
     * Returns 1 for the first failure of a payload and the stored count plus one after that. Any
     * error while recording returns a value above the limit.
     */
    private Integer retryBpmMessage(String data, Exception e) {
        Integer retryCount = 1;
        try {
            Object exceptionMessage = e.toString();
            // The payload's hash is the record key, so redeliveries of the identical text add to
            // one record, while any change in the text starts a new count.
            int messageId = data.hashCode();
            Query query = Query.query(Criteria.where("execption-message-id").is(messageId));
            // Mongo returns _id along with included fields unless it is excluded, which the update
            // below relies on.
            query.fields().include("execption-retry-count");
            Map log = apiLogMongoTemplate.findOne(query, Map.class, MONGODB_COLLECTION_NAME);

            if (log != null) {
                retryCount = (Integer) log.get("execption-retry-count");
                retryCount += 1;

                query = new Query(Criteria.where("_id").is(log.get("_id")));
                Update update = new Update()
                        .set("execption-message", exceptionMessage)
                        .set("execption-retry-count", retryCount)
                        .set("execption-modify-time", LocalDateTime.now());

                apiLogMongoTemplate.updateFirst(query, update, MONGODB_COLLECTION_NAME);
            } else {
                // On the first failure the whole payload is stored together with the exception
                // fields.
                log = JsonUtils.jsonToObject(data, Map.class);
                log.put("execption-message", exceptionMessage);
                log.put("execption-message-id", messageId);
                log.put("execption-retry-count", retryCount);
                log.put("execption-create-time", LocalDateTime.now());
                log.put("execption-modify-time", LocalDateTime.now());

                apiLogMongoTemplate.insert(log, MONGODB_COLLECTION_NAME);
            }
        } catch (Exception ex) {
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error: {}", ex);
            // When the count cannot be read or written, this value makes the listener acknowledge
            // the message rather than requeue it without a stored count.
            retryCount = envProperties.getBpmMqRetryCount() + 1;
        }

        return retryCount;
    }
}
