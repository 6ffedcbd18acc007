package com.galritor.agile.framework.web.util;

import com.galritor.agile.framework.core.util.JaStringUtil;

import javax.servlet.http.HttpServletRequest;

public class JaServletUtil {

    private JaServletUtil() {
    }

    /**
     * The client's address: the first of X-Forwarded-For when a proxy set it, else the peer's address.
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        return JaStringUtil.isSafeNotEmpty(forwarded) ? forwarded.split(",")[0].trim() : request.getRemoteAddr();
    }
}
