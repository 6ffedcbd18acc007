/*
 * Carries the trace ID across services. inherit adopts the incoming trace header or makes a new ID
 * and puts it in JaMDC, and also stores the request ID when one is sent. transmit forwards the
 * current JaMDC trace ID as a header.
 */
package com.galritor.agile.framework.web.context.link;

import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.web.context.WebContextLink;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 链路追踪参数，注意要加到最前面，FIRST
 *
 */
public class TraceContextLink implements WebContextLink<JaCoreContextEntity> {

    @Override
    public void inherit(HttpServletRequest source, JaCoreContextEntity target) {
        String traceId = source.getHeader(JaMDC.TraceId);
        // A missing or empty trace header starts a new trace, so JaMDC always gets a trace ID.
        JaMDC.put(JaStringUtil.isEmpty(traceId) ? JaMDC.createTraceId() : traceId);
        String requestId = source.getHeader(JaMDC.RequestId);
        if (JaStringUtil.isNotEmpty(requestId)) {
            JaMDC.putRequestId(requestId);
            target.setReqId(requestId);
        }
    }

    @Override
    public void transmit(JaCoreContextEntity source, Map<String, String> target) {
        addHeader(target, JaMDC.TraceId, JaMDC.get());
    }

    /**
     * Clears what inherit put into JaMDC.
     */
    public void remove() {
        JaMDC.remove();
    }

    public int order() {
        // The lowest possible value, so this link is placed ahead of the source link.
        return Integer.MIN_VALUE;
    }
}
