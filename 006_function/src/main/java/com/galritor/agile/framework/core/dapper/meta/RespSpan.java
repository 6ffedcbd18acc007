package com.galritor.agile.framework.core.dapper.meta;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * The outcome of a traced call: its arguments, result or throwable, and start time.
 */
@Getter
@Setter
@Builder
public class RespSpan {
    private NodeSpan nodeSpan;
    private Object[] args;
    private Object result;
    private Throwable throwable;
    @Builder.Default
    private long startTime = System.currentTimeMillis();
}
