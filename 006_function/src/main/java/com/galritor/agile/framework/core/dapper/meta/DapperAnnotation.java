package com.galritor.agile.framework.core.dapper.meta;

/**
 * A per-call tracing policy; the parts in this build carry it along and set none.
 */
public class DapperAnnotation {
}
