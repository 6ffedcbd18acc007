/*
 * Consumes the durable TASK_ENGINE_MESSAGE_TO_ATMC queue with the same flow of locking, manual
 * acknowledgement and retry counting as BpmListener. It handles messages itself through its own
 * transactional consumeProcess and consumeTask, reached through the self proxy. Process entries go
 * to TaskEngineProjectServiceImpl.processStateChanged, under a second lock on a merge project key
 * when no process exists yet. Task messages go to TaskEngineActivityHandleService.changed only
 * once their source task is found. Failures are counted in the TaskEngine_Log collection, and,
 * unlike BpmListener, no error code ends the retries early.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.bpm.activity.TaskEngineActivityHandleService;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.TaskEngineProjectServiceImpl;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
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
import org.springframework.context.annotation.Lazy;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * bpm流程修改消息通知接收
 */
@Component
public class BpmListenerNew {

    private final static Logger log = LoggerFactory.getLogger(BpmListenerNew.class);

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private TokenVerifyService tokenVerifyService;
    @Autowired
    private TaskEngineProjectServiceImpl taskEngineProjectServiceImpl;
    @Autowired
    private TaskEngineActivityHandleService taskEngineActivityHandleService;
    @Autowired
    private RedisLockRegistry redisLockRegistry;
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;
    @Autowired
    private MessageUtils messageUtils;
    /** This bean through its proxy, so that consumeProcess and consumeTask run in their transactions. */
    @Lazy
    @Autowired
    private BpmListenerNew self;

    /**
     * Kept apart from BpmListener's FlowEngine_Log, so retry counts of the two queues never mix.
     */
    private final static String MONGODB_COLLECTION_NAME = "TaskEngine_Log";
    /**
     * Longest wait in seconds used by every tryLock in this class, both the per-process lock and
     * the merge-project lock.
     */
    private final static long LOCK_TIME = 10L;//锁超時時間10s


    @RabbitListener(queuesToDeclare = @Queue(value = "TASK_ENGINE_MESSAGE_TO_ATMC", durable = "true", autoDelete = "false"))
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        boolean locked = false;
        boolean successed = false;
        // Stays 0 unless an exception is caught, so a lock timeout is requeued while the
        // configured retry limit is above 0.
        Integer retryCount = 0;
        try {
            log.info("[TASK_ENGINE_MESSAGE_TO_ATMC_DATA]: {}", data);
            // Prevents an authored user set by a previous message on this thread from being seen
            // before consumeProcess or consumeTask sets the current one.
            AppAuthContextHolder.clearContext();
            //按默认语言设置消息处理的语言环境
            if ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if ("TRADITIONAL_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
            }
            Map bpm = JsonUtils.jsonToObject(data, Map.class);
            // Payloads without a type are acknowledged unprocessed; unknown types are locked and
            // then acknowledged as handled.
            if (bpm.containsKey("type")) {
                String lockKey = getLockKey(bpm);
                Lock lock = redisLockRegistry.obtain(lockKey);

                try {
                    //获取锁
                    if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                        log.info("[BPM_ENGINE_MQ_QUENE_NAME_LOCK]---{}",data);
                        locked = true;
                        if(Objects.equals(bpm.get("type"),"project")){
                            // The transactional call returns only after its commit or rollback, so
                            // the transaction ends while the per-process lock is still held.
                            self.consumeProcess(data);
                        }else if(Objects.equals(bpm.get("type"),"task")){
                            self.consumeTask(data);
                        }
                        successed = true;
                    }
                } finally {
                    //释放锁
                    if (locked) {
                        // Only a lock actually acquired is released.
                        lock.unlock();
                    }
                }
            } else {
                successed = true;
            }
        } catch (Exception e) {
            successed = false;
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
            // Every exception, including the not-yet-stored source task error from consumeTask, is
            // retried until the stored count reaches the limit.
            retryCount = this.retryBpmMessage(data, e);
        }
        // With a limit of 3, the third failure of the same payload is acknowledged and the message
        // is dropped.
        if (successed || retryCount >= envProperties.getBpmMqRetryCount()) {
            channel.basicAck(tag, false);
        } else {
            //true代表requeue
            channel.basicReject(tag, true);
        }
        // Clears the user that the consume methods stored, so the next message starts with an
        // empty context.
        AppAuthContextHolder.clearContext();
    }

    /**
     * Any exception, checked ones included, rolls back the work of every entry in the message, not
     * only the one that failed.
     */
    @Transactional(rollbackFor=Exception.class)
    public void consumeProcess(String data) throws InterruptedException {
        MqBpmProcessDTO processDTO= JsonUtils.jsonToObject(data,MqBpmProcessDTO.class);
        if(!CollectionUtils.isEmpty(processDTO.getMessage())){
            for (BpmProcessDTO bpmProcessDTO:processDTO.getMessage()){
                // Each entry carries its own token, so the context user is replaced on each pass
                // of the loop.
                AuthoredUser authoredUser=tokenVerifyService.getUserInfo(bpmProcessDTO.getToken());
                AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
                bpmProcessDTO.setEngine(processDTO.getEngine());
                //是否有已存在的process,有正常执行消息流程
                String lockKey = null;
                // The merge-project lock is only needed when no process exists yet for this entry;
                // otherwise lockKey stays null and the state change runs without it.
                if (!processProjectService.hasProcess(bpmProcessDTO,authoredUser)) {
                    lockKey = processProjectService.getMergeProjectKey(bpmProcessDTO, authoredUser);
                }
                if (lockKey != null) {
                    Lock lock = redisLockRegistry.obtain(lockKey);
                    boolean locked = false;
                    try {
                        // If this second lock is not free within LOCK_TIME seconds,
                        // processStateChanged is skipped for this entry without an exception, and
                        // the message still counts as handled.
                        if(lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                            locked = true;
                            taskEngineProjectServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                        }
                    }finally {
                        if (locked) {
                            lock.unlock();
                        }
                    }
                } else {
                    // Runs without a lock when a process already exists or when getMergeProjectKey
                    // returns null.
                    taskEngineProjectServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                }
            }
        }
    }
    /**
     * One transaction covers the whole list passed to changed.
     */
    @Transactional(rollbackFor=Exception.class)
    public void consumeTask(String data) {
        MqBpmActivityStepDTO activityStepDTO= JsonUtils.jsonToObject(data,MqBpmActivityStepDTO.class);
        if(!CollectionUtils.isEmpty(activityStepDTO.getMessage())){
            // The user is taken from the first step's token and is used for all steps in the
            // message.
            AuthoredUser authoredUser=tokenVerifyService.getUserInfo(  activityStepDTO.getMessage().get(0).getToken());
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            // Only the first step is checked. When its source task is not found, the thrown
            // business exception rolls back and sends the message to the retry path, so it is
            // tried again later.
            if (!taskEngineActivityHandleService.hasSourceTaskUid(activityStepDTO.getMessage().get(0))) {
                 throw ErrorCodeEnum.TASK_PRE_NOT_YET_IN_STORAGE.getBusinessException();
            } else {
                //activity任务状态修改
                taskEngineActivityHandleService.changed(activityStepDTO.getMessage());
            }
        }
    }

    /**
     * Same key shape as BpmListener but with its own prefix, e.g. tenant t1 and serial 42 give
     * atmc:BpmListenerNew:t1.42, so the two listeners do not lock each other out.
     */
    private String getLockKey(Map bpm) {
        List<Map> messageList = (List)bpm.get("message");
        Map message = messageList.get(0);
        String processSerialNumber = message.get("processSerialNumber").toString();
        String tenantId = message.get("tenantId").toString();
        return MessageFormat.format("atmc:BpmListenerNew:{0}.{1}", tenantId, processSerialNumber);
    }

    /**
     * Returns 1 for a payload's first failure and the stored count plus one afterwards.
     */
    private Integer retryBpmMessage(String data, Exception e) {
        Integer retryCount = 1;
        try {
            Object exceptionMessage = e.toString();
            // Identical payload text maps to one record, so requeued copies add to the same count.
            int messageId = data.hashCode();
            Query query = Query.query(Criteria.where("execption-message-id").is(messageId));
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
            // When the count cannot be recorded, a value above the limit makes the caller
            // acknowledge the message instead of requeuing it.
            retryCount = envProperties.getBpmMqRetryCount() + 1;
        }

        return retryCount;
    }
}
