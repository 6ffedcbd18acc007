/*
 * Extends the shared result carrier with arguments for formatting the code message.
 */
package com.galritor.agile.framework.meta.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 结果返回统一携带类
 *
 * @param <T>类型定义
 */
@Setter
@Getter
public class JaI18nResultDTO<T> extends JaResultDTO<T> {

    private static final long serialVersionUID = 8235077854931817018L;

    /**
     * codeMsg参数
     */
    protected Object[] codeFormatArgs;

    public JaI18nResultDTO() {
    }

    public JaI18nResultDTO(T data) {
        super(data);
    }

    /**
     * Returns the subclass type, while the inherited build methods return the parent type, so call
     * this one first in a chain.
     */
    public JaI18nResultDTO<T> buildCodeFormatArgs(Object... codeFormatArgs) {
        this.codeFormatArgs = codeFormatArgs;
        return this;
    }

}
