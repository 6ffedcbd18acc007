package com.galritor.agile.framework.core.dapper.meta;

import lombok.Builder;
import lombok.Getter;

/**
 * One traced call: its id (such as "topic - tag"), kind and policy.
 */
@Getter
@Builder
public class NodeSpan {
    private String id;
    private NodeKind nodeKind;
    private DapperAnnotation dapperPolicy;
}
