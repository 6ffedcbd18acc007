/*
 * Pre-property handler whose add-and-cover step changes no properties, reporting a fixed order
 * value of -10.
 */
package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.config.JaPrePropertyHandler;

/**
 * logback配置
 */
public class DwLogbackPropertyHandler implements JaPrePropertyHandler {

    @Override
    public void addAndCover() {
    }

    @Override
    public int order() {
        return -10;
    }
}
