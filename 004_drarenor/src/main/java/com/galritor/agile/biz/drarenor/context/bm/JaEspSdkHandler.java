/*
 * Copies the industry tag from the BMContext entity onto an outgoing HttpPost as an "industrytag"
 * header, leaving the request unchanged when no context or tag exists.
 */
package com.galritor.agile.biz.drarenor.context.bm;

import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.util.JaStringUtil;

import org.apache.http.client.methods.HttpPost;

/**
 * Adds the industry tag of the current BM context as a request header.
 */
public class JaEspSdkHandler implements JaFunctionP<HttpPost> {
    /**
     * Shared instance; the class has no fields, so one instance serves every call.
     */
    public final static JaEspSdkHandler Instance = new JaEspSdkHandler();

    @Override
    public void apply(HttpPost httpPost) {
        BMContextEntity bmContextEntity = BMContext.getInstance().get();
        // Skips a null context and empty tags, so no empty header is added.
        if (null != bmContextEntity && JaStringUtil.isSafeNotEmpty(bmContextEntity.getIndustryTag())) {
            httpPost.addHeader("industrytag", bmContextEntity.getIndustryTag());
        }
    }
}
