/*
 * Copies where a request came from out of incoming headers into the core context entity, and
 * writes matching headers for outgoing calls. inherit takes the client timestamp, client IP and
 * upstream service name and IP. transmit sends a fresh timestamp, the kept client IP, and this
 * service's own IP and application name.
 */
package com.galritor.agile.framework.web.context.link;

import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.io.net.JaIPUtil;
import com.galritor.agile.framework.web.context.WebContextLink;
import com.galritor.agile.framework.web.util.JaServletUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 注意要加到前面，FIRST
 *
 */
public class SourceContextLink implements WebContextLink<JaCoreContextEntity> {

    @Override
    public void inherit(HttpServletRequest source, JaCoreContextEntity target) {
        String sTime = source.getHeader("ja_timestamp");
        if (JaStringUtil.isNotEmpty(sTime)) {
            target.setSTime(sTime);
        }
        // 请求终端的ip
        String sIp = source.getHeader("ja_s_ip");
        // With no client IP header, the address comes from the request itself through the servlet
        // helper.
        if (JaStringUtil.isEmpty(sIp)) {
            sIp = JaServletUtil.getRemoteAddr(source);
        }
        // Only non-empty values are set, so fields keep whatever they held when a header is
        // absent.
        if (JaStringUtil.isNotEmpty(sIp)) {
            target.setSIp(sIp);
        }

        // 请求上游的服务名
        String usName = source.getHeader("ja_us_name");
        if (JaStringUtil.isNotEmpty(usName)) {
            target.setUsName(usName);
        }

        // 请求上游的服务ip
        String usIp = source.getHeader("ja_us_ip");
        if (JaStringUtil.isNotEmpty(usIp)) {
            target.setUsIp(usIp);
        }
    }

    @Override
    public void transmit(JaCoreContextEntity source, Map<String, String> target) {
        addHeader(target, "ja_timestamp", System.currentTimeMillis());
        addHeader(target, "ja_s_ip", source.getSIp());
        // Upstream IP and name here describe this service, not its caller, so the service
        // receiving the call reads them as its upstream.
        addHeader(target, "ja_us_ip", JaIPUtil.getLocalIP());
        addHeader(target, "ja_us_name", JaSpringProperty.getApplicationName());
    }

    public int order() {
        // One above the trace link's Integer.MIN_VALUE, so this link comes right after it,
        // matching the FIRST note.
        return Integer.MIN_VALUE + 1;
    }
}
