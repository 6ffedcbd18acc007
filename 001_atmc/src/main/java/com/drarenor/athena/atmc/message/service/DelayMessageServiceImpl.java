/*
 * Stores delayed messages in Redis and runs them when due. Each message is written twice: as a
 * JSON payload under a pool key built from its random id, and as that id in a sorted set scored by
 * its due time. A job every 20 seconds takes a Redis lock, reads the ids whose score has passed,
 * and gives each payload to the handler registered for its type. It then deletes both entries.
 * Handlers are indexed by supportKey at startup; when two share a key, the later one in the
 * injected list replaces the earlier.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.annotation.Resource;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description
 * 延遲消息服務實現類
 * 執行流程是丟延遲消息進去redis，每隔20秒掃描一遍redis的數據是否夠時，時到執行相應服務，之後移除redis內的延遲消息。
 */
@Service
public class DelayMessageServiceImpl implements DelayMessageService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(DelayMessageServiceImpl.class);
    /**
     * Extra lifetime of each pooled payload beyond its requested delay.
     */
    private static final long ONE_HOUR_MILLS = 60 * 60 * 1000L;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    @Autowired
    private JsonConfig jsonConfig;

    /**
     * 実際處理延遲消息的handler
     */
    @Autowired
    private List<DelayMessageHandler> delayMessageHandlerList;

    /**
     * 把延遲消息handler掛在map裡面
     * 由redis fetch出來的數據按照type，撈出handler處理實際邏輯
     */
    private Map<String, DelayMessageHandler> delayMessageHandlerMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // HashMap.put overwrites, so of two handlers with the same supportKey only the one later
        // in the list is kept.
        delayMessageHandlerList.forEach(delayMessageHandler -> {
            DelayMessageHandler previous = delayMessageHandlerMap.put(delayMessageHandler.supportKey(), delayMessageHandler);
        });
    }


    @Override
    public void produceDelayMessage(String type, AuthoredUser authoredUser, Object data, long delayTimeMills) {
        try {
            // A random UUID names both the pool key and the sorted-set member, which lets
            // consumer, delete and retry find the payload from the id alone.
            String seqId = UUID.randomUUID().toString();

            DelayMessageDTO message = new DelayMessageDTO();
            message.setAuthoredUser(authoredUser);
            message.setCreateDate(System.currentTimeMillis());
            message.setData(data);
            message.setId(seqId);
            message.setType(type);
            message.setRetryCount(0);
            // For example, a 30-minute delay of 1,800,000 ms gives a ttl of 5,400,000 ms, so the
            // payload lives 90 minutes.
            message.setTtl(delayTimeMills+ONE_HOUR_MILLS);

            // The payload expires one hour after it is due, so it is still present when consumed
            // (see the null check below).
            String dataJsonStr = JSONObject.fromObject(message,jsonConfig).toString();
            //转为json字符串，放入list(此处用key-value方式实现list，主要是为了方便设置过期时间)方便后续重试和找回消息数据
            stringRedisTemplate.opsForValue().set("atmc:athena:message:pool:signNotice:" + seqId, dataJsonStr, message.getTtl(), TimeUnit.MILLISECONDS);
            //延时消息入队列
            stringRedisTemplate.opsForZSet().add("atmc:athena:message:queue:signNotice:", message.getId(), message.getCreateDate() + delayTimeMills);
            log.info("put delay message(id={}, type={}) to queue", seqId, type);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the message was queued.
            log.warn(e.getMessage(), e);
        }
    }

    @Scheduled(cron = "*/20 * * * * *")
    @Async
    public void consumeDelayMessage() {
        Lock lock = redisLockRegistry.obtain("atmc:athena:message:lock:signNotice");
        boolean locked = false;
        try {
            try {
                // Waits up to 10 seconds for the shared lock. If it cannot get the lock, this run
                // does nothing, so only one instance scans the queue at a time.
                locked = lock.tryLock(10L, TimeUnit.SECONDS);
                if (locked) {
                    consumeDelayMessageHelp();
                }
            } finally {
                if (locked) {
                    lock.unlock();
                }
            }
        } catch (Exception ex) {
            // Any exception, not only an interruption, marks the current thread as interrupted
            // before it is logged.
            Thread.currentThread().interrupt();
            log.warn("[consume delay message] error: {}", ex);
        }

    }

    private void consumeDelayMessageHelp() {
        long currTimeMills = System.currentTimeMillis();
        //获取延时队列中，延时时间在(0~当前时间)范围内的数据
        Set<String> seqIds = stringRedisTemplate.opsForZSet().rangeByScore("atmc:athena:message:queue:signNotice:", 0, currTimeMills);
        if(CollectionUtils.isNotEmpty(seqIds)){
            for (String seqId : seqIds) {
                //判断执行时间是否小于当前时间
                long score = stringRedisTemplate.opsForZSet().score("atmc:athena:message:queue:signNotice:", seqId).longValue();
                log.info("[consume delay message] id: {}, score: {}", seqId, score);
                if(currTimeMills >= score) {
                    try {
                        // 把消息序列化成DelayMessageDTO
                        String dataJsonStr=stringRedisTemplate.opsForValue().get("atmc:athena:message:pool:signNotice:"+seqId);
                        // If the payload has already expired, no handler runs, but both entries
                        // are still deleted below.
                        if(null != dataJsonStr){
                            DelayMessageDTO delayMessageDTO = JsonUtils.jsonToObject(dataJsonStr, DelayMessageDTO.class);
                            //丟進handler執行實際處理
                            DelayMessageHandler delayMessageHandler = delayMessageHandlerMap.get(delayMessageDTO.getType());
                            // A type with no registered handler is skipped, and its message is
                            // deleted like a handled one.
                            if (null != delayMessageHandler) {
                                delayMessageHandler.handle(delayMessageDTO);
                            }
                        }
                        // 砍掉redis裡面的消息
                        deleteMsgBySeqId(seqId);
                        log.info("[consume delay message] remove delay message: {}", seqId);
                    } catch (Exception ex) {
                        log.warn("[consume delay message] throw exception: id: {}, {}", seqId, ex);
                    }
                }
            }
        }
    }

    /**
     * 砍掉redis裡面的延遲消息數據
     * @param seqId
     */
    @Override
    public void deleteMsgBySeqId(String seqId) {
        // Removes the queue entry first, then the payload. Either one may already be gone without
        // error.
        stringRedisTemplate.opsForZSet().remove("atmc:athena:message:queue:signNotice:", seqId);
        stringRedisTemplate.delete("atmc:athena:message:pool:signNotice:" + seqId);
    }

    /**
     * 刷新消息的重試次數
     * @param seqId
     */
    @Override
    public void incrMessageRetryCount(String seqId) {
        // Reads, changes and rewrites the stored payload; the count lives only inside the JSON.
        String dataJsonStr = stringRedisTemplate.opsForValue().get("atmc:athena:message:pool:signNotice:" + seqId);
        if (null != dataJsonStr) {
            DelayMessageDTO delayMessageDTO = JsonUtils.jsonToObject(dataJsonStr, DelayMessageDTO.class);
            // A payload with no stored count is treated as zero, so its first increment gives 1.
            if (null == delayMessageDTO.getRetryCount()) {
                delayMessageDTO.setRetryCount(0);
            }
            delayMessageDTO.setRetryCount(delayMessageDTO.getRetryCount() + 1);

            String newDataJsonStr = JSONObject.fromObject(delayMessageDTO,jsonConfig).toString();
            // Writes only if the pool key still exists, so a message already consumed or deleted
            // is not brought back. The expiry is reset to one hour from now.
            stringRedisTemplate.opsForValue().setIfPresent("atmc:athena:message:pool:signNotice:" + seqId, newDataJsonStr, ONE_HOUR_MILLS, TimeUnit.MILLISECONDS);
        }
    }
}
