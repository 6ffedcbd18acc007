/*
 * Supplies a hook that adds each name-value pair from the context chain's transmit() result to an
 * outgoing HTTP POST as a header.
 */
package com.galritor.agile.biz.drarenor.esp;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.meta.function.JaFunctionP;

import org.apache.http.client.methods.HttpPost;

/**
 * Esp Sdk hook
 */
public class JaEspSdkHook {

    private JaEspSdkHook() {
    }

    /**
     * addHeader appends, so headers already on the request with the same name are kept, not
     * replaced.
     */
    public final static JaFunctionP<HttpPost> RequestHook =
            (httpPost) -> JaMapContextChain.getInstance()
                    .transmit()
                    .forEach(httpPost::addHeader);

}
