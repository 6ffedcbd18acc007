/*
 * Holds the transactional handlers that BpmListener calls for project and task messages. Each
 * handler turns the payload into a DTO, resolves the user from the token in the message and stores
 * that user in AppAuthContextHolder before delegating. Process entries go to
 * ProcessHandleServiceImpl.processStateChanged one at a time, while task messages go to
 * ActivityHandleService.changed as a whole list. Either handler may take an extra Redis lock on a
 * merge key from the delegate service. If that wait fails, the delegate is skipped without an
 * exception.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.activity.ActivityHandleService;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessHandleServiceImpl;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 队列消息消费处理服务
 */
@Component
public class BpmListenerService {
    private final static Logger log = LoggerFactory.getLogger(BpmListenerService.class);

    @Autowired
    private TokenVerifyService tokenVerifyService;
    @Autowired
    private ProcessHandleServiceImpl processHandleServiceImpl;
    @Autowired
    private ActivityHandleService activityHandleService;
    @Autowired
    private RedisLockRegistry redisLockRegistry;
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;
    @Autowired
    BpmActivityMapper bpmActivityMapper;


    /**
     * Longest wait in seconds for the merge-key locks taken here.
     */
    private final static long LOCK_TIME = 10L;//锁超時時間10s

    /**
     * Any exception rolls back the changes of all entries in the message, so BpmListener sees the
     * failure and counts a retry.
     */
    @Transactional(rollbackFor=Exception.class)
    public void consumeProcess(String data) throws InterruptedException {
        MqBpmProcessDTO processDTO= JsonUtils.jsonToObject(data,MqBpmProcessDTO.class);
        if(!CollectionUtils.isEmpty(processDTO.getMessage())){
            for (BpmProcessDTO bpmProcessDTO:processDTO.getMessage()){
                // Each entry is handled as the user named by its own token.
                AuthoredUser authoredUser=tokenVerifyService.getUserInfo(bpmProcessDTO.getToken());
                AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
                bpmProcessDTO.setEngine(processDTO.getEngine());
                //是否有已存在的process,有正常执行消息流程
                String lockKey = null;
                // A merge-project key is only asked for when the process does not exist yet; for
                // existing processes lockKey stays null.
                if (!processProjectService.hasProcess(bpmProcessDTO,authoredUser)) {
                    lockKey = processProjectService.getMergeProjectKey(bpmProcessDTO, authoredUser);
                }
                if (lockKey != null) {
                    Lock lock = redisLockRegistry.obtain(lockKey);
                    boolean locked = false;
                    try {
                        // On a timeout processStateChanged is not called for this entry, the loop
                        // moves on and the message is later acknowledged as handled.
                        if(lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                            locked = true;
                            processHandleServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                        }
                    }finally {
                        if (locked) {
                            lock.unlock();
                        }
                    }
                } else {
                    processHandleServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                }

            }
        }
    }
    @Transactional(rollbackFor=Exception.class)
    public void consumeTask(String data) throws InterruptedException {
        MqBpmActivityStepDTO activityStepDTO= JsonUtils.jsonToObject(data,MqBpmActivityStepDTO.class);
        if(!CollectionUtils.isEmpty(activityStepDTO.getMessage())){
            // All steps in the message are handled as the user from the first step's token.
            AuthoredUser authoredUser=tokenVerifyService.getUserInfo(  activityStepDTO.getMessage().get(0).getToken());
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            // A null key means changed runs without this lock.
            String lockKey = activityHandleService.getMergeTaskKey(activityStepDTO.getMessage(),authoredUser);
            if(lockKey!=null){
                Lock lock = redisLockRegistry.obtain(lockKey);
                boolean locked = false;
                try{
                    //获取锁
                    if(lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                        locked = true;
                        //activity任务状态修改
                        activityHandleService.changed(activityStepDTO.getMessage());
                    }
                }finally {
                    //释放锁
                    if (locked) {
                        lock.unlock();
                    }
                }
            }else{
                //activity任务状态修改
                activityHandleService.changed(activityStepDTO.getMessage());
            }
        }
    }
}
