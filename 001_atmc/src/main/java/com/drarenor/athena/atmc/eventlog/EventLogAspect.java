/*
 * Wraps public calls to SendAppMessageService.sendAppMessage and records each outcome as an event
 * log entry on the local async Guava event bus. The advice takes the first AppMessageDTO argument
 * and fills an EventLogDTO from the target user's name, the authored user's tenant and an optional
 * task id. It then proceeds with the call. Success and failure each post the same event, differing
 * in level and content.
 */
package com.drarenor.athena.atmc.eventlog;

import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.enentbus.EventLogEvent;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class EventLogAspect {
    @Autowired
    private AsyncEventBus localEventBus;

    /**
     * Matches every sendAppMessage overload with any argument list on that class.
     */
    @Pointcut("execution(public *  com.drarenor.athena.atmc.proxy.emc.SendAppMessageService.sendAppMessage(..))")
    public void sendAppMessage() {
    }

    @Around("sendAppMessage()")
    void handleSendAppMessage(ProceedingJoinPoint pjp)throws Throwable {
        AppMessageDTO appMessageDTO = null;
        for (Object arg : pjp.getArgs()) {
            if(arg instanceof AppMessageDTO){
                appMessageDTO = (AppMessageDTO)arg;
                break;
            }
        }
        if (appMessageDTO == null)
            return;
        EventLogDTO req = new EventLogDTO();
        req.setCreateTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        req.setLevel("info");
        req.setNotifyTarget(appMessageDTO.getTargetUser().getName());

        req.setSource("task");
        req.setTenantId(appMessageDTO.getAuthoredUser().getTenantId());
        if(appMessageDTO.getTask() != null)
            req.setKey(appMessageDTO.getTask().getId().toString());
        EventLogEvent logEvent = new EventLogEvent(req);
        try {
            // Content is set only after proceed returns, so a thrown exception reaches the catch
            // with the error level instead.
            pjp.proceed();
            req.setEventContent("发送通知成功->" + appMessageDTO.getContent());
            localEventBus.post(logEvent);
        }catch (Exception ex){
            req.setLevel("error");
            req.setEventContent("发送通知失败->" + appMessageDTO.getContent());
            localEventBus.post(logEvent);
            // Rethrows after posting so the caller still sees the failure; Throwables that are not
            // Exceptions bypass logging entirely.
            throw ex;
        }
    }
}
