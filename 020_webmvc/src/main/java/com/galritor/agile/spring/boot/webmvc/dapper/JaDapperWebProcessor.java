/*
 * Prepares each servlet request for tracing and watches for callers that give no upstream name.
 * dapper sets UTF-8 request decoding and copies the MDC traceId into the response once.
 * checkUpServer reads the upstream name and IP from the current core context and alarms through a
 * webhook the first time each unnamed IP appears. A synchronized IP set, shared across requests,
 * removes repeat alarms. A separate instance method checks a connection count against a threshold
 * and decrements the shared Concurrency counter.
 */
package com.galritor.agile.spring.boot.webmvc.dapper;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarmMessage;
import com.galritor.agile.framework.core.dapper.alarm.adapter.qywx.JaQyWxAlarm;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.galritor.agile.spring.boot.webmvc.util.JaServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import lombok.SneakyThrows;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Web 请求链路处理：设置请求编码、回写 traceId 响应头、检测未知上游来源
 */
public class JaDapperWebProcessor {

    // 连接数阈值：用于监控连接上限
    private static long servletConnNums;

    /**
     * 为 true 时，超过连接数阈值触发告警
     */
    private static boolean servletConnNumsStop;

    /**
     * 检测上游服务中未知的服务
     */
    private static boolean checkUnknownUpServer;

    /**
     * 未知的上游：告警
     */
    private static final JaQyWxAlarm alarmUnknownUpServer = new JaQyWxAlarm("checkUpServer");

    /**
     * Shared across threads; alarm decrements it once per call, whether or not it alarms.
     */
    public static final AtomicInteger Concurrency = new AtomicInteger();

    // 已告警过的未知上游来源IP
    private static final HashSet<String> unknownUpServerIPSet = new HashSet<>();

    static {
        alarmUnknownUpServer.setUrl("https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_WEBHOOK_KEY");
        // Keeps checkUnknownUpServer in step with ja.servlet.checkUnknownUpServer, which is false
        // when unset.
        JaPropertyListener.addAndRunCommonListener(
                () -> checkUnknownUpServer = JaProperty.getBoolean("ja.servlet.checkUnknownUpServer", false));
    }

    /**
     * Lets the checked encoding exception from setCharacterEncoding pass through undeclared.
     */
    @SneakyThrows
    public static void dapper(HttpServletRequest request, HttpServletResponse response) {
        // This only takes effect if it runs before the request parameters or body are read.
        request.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // 响应中尚无 traceId 时，回写当前 traceId 并允许前端读取
        if (JaStringUtil.isEmpty(response.getHeader(JaMDC.KeyTraceId))) {
            // Without this, browser scripts on cross-origin calls could not read the traceId
            // header.
            response.setHeader("Access-Control-Expose-Headers", JaMDC.KeyTraceId);
            response.addHeader(JaMDC.KeyTraceId, JaMDC.get());
        }
    }


    /**
     * With a threshold of 200, a count of 201 alarms and 200 does not. Failures are caught, so the
     * decrement below still runs.
     */
    private void alarm(int connNums) {
        if (servletConnNumsStop && connNums > servletConnNums) {
            try {
                String error = String.format("servlet current thread : %s > %s", connNums,
                        servletConnNums);
                JaLog.info(error);
                // Null means no handler is registered, so the breach is only logged.
                JaFunctionP<String> alarmHandler = JaAlarm.getAlarmHandler();
                if (null != alarmHandler) {
                    alarmHandler.apply(JaAlarmMessage.getCommonMessage() + error);
                }
            } catch (Throwable e) {
                JaLog.error("servlet connection nums alarm error", e);
            }
        }
        Concurrency.decrementAndGet();
    }


    /**
     * 来自上游服务告警，为了方便定位来源
     */
    public static void checkUpServer(HttpServletRequest request) {
        // usIp is the caller's address from the context of the current request.
        JaCoreContextEntity jaCoreContextEntity = JaCoreContext.getInstance().get();
        String usIp = jaCoreContextEntity.getUsIp();
        // 来自内部，但上游来源为空
        if (checkUnknownUpServer &&
                JaStringUtil.isEmpty(jaCoreContextEntity.getUsName()) &&
                JaStringUtil.isNotEmpty(usIp) &&
                // 并非来自web端
                !JaServletUtil.isFromWeb(request) &&
                // 同一IP只告警一次
                // The IP is recorded just before its alarm, so each IP alarms once until the set
                // is cleared.
                recordUnknownUpServerIP(usIp)) {
            alarmUnknownUpServer.alarm(JaAlarmMessage.getCommonMessage() + "未知来源IP:" + jaCoreContextEntity.getUsIp());
            // Past 10000 recorded IPs the set is cleared with one notice, which bounds memory but
            // lets earlier IPs alarm again.
            if (clearUnknownUpServerIPSetIfFull()) {
                alarmUnknownUpServer.alarm(JaAlarmMessage.getCommonMessage() + "未知来源IP数清空缓存");
            }
        }
    }

    /**
     * Synchronized because HashSet is not thread-safe. add returns false for a known IP, so the
     * condition above stops there.
     */
    private static synchronized boolean recordUnknownUpServerIP(String usIp) {
        return unknownUpServerIPSet.add(usIp);
    }

    /**
     * The set is cleared once the 10001st distinct IP is added. Recording and clearing take the
     * lock separately.
     */
    private static synchronized boolean clearUnknownUpServerIPSetIfFull() {
        if (unknownUpServerIPSet.size() > 10000) {
            unknownUpServerIPSet.clear();
            return true;
        }
        return false;
    }

}
