/*
 * Copies the PtxId value from the current thread's logging MDC into a "Ptxid" response header
 * before the handler runs.
 */
package com.drarenor.athena.atmc.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

public class AddPtxidToRespHeaderInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(AddPtxidToRespHeaderInterceptor.class);
    public static final String PTXID_KEY = "PtxId";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        try {
            log.debug("ptxid:");
            // Any exception from setting the header is swallowed, and preHandle returns true in
            // every case, so the request always reaches its handler.
            response.setHeader("Ptxid", MDC.get(PTXID_KEY));
        } catch (Exception e) {
            //DO NOTHING
        }
        return true;
    }
}
