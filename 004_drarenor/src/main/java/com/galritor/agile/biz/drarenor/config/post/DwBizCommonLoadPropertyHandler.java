/*
 * Triggers resolution of the service base addresses in BizCommonProperties as a post-stage
 * property handler. order() returns 50, the highest value among these handlers.
 */
package com.galritor.agile.biz.drarenor.config.post;

import com.galritor.agile.biz.drarenor.aask.BizCommonProperties;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;

public class DwBizCommonLoadPropertyHandler implements JaPostPropertyHandler {

    @Override
    public void addAndCover() {
        BizCommonProperties.Aask.Sai.init();
    }

    @Override
    public int order() {
        return 50;
    }
}
