/*
 * Provides one shared chain of web context links that work from the servlet request, created
 * lazily through a holder class.
 */
package com.galritor.agile.framework.web.context;

import com.galritor.agile.framework.core.context.chain.MapTargetContextChain;

import javax.servlet.http.HttpServletRequest;

/**
 * WebContext上下文链
 *
 */
public class WebContextChain extends MapTargetContextChain<HttpServletRequest, WebContextLink> {

    private WebContextChain() {
    }

    public static WebContextChain getInstance() {
        // The nested class is initialized only when this method first runs, so the single chain is
        // built once, on first call.
        return Instance.instance;
    }

    private static class Instance {

        private static final WebContextChain instance = new WebContextChain();

    }

}
