package com.drarenor.athena.atmc.dao;

import com.drarenor.athena.atmc.AtmcTestBase;

import org.springframework.transaction.annotation.Transactional;

/** Mapper tests on rows of their own tenant, each in a transaction that is rolled back. */
@Transactional
public abstract class MapperTestBase extends AtmcTestBase {

    protected final String tenant = "tenant-" + id();

    /** Inserts a row of the tenant under a new id, and returns the id. */
    protected long row(String table, Object... columnsAndValues) {
        return tenantRow(tenant, table, columnsAndValues);
    }

    /** A project (code P1) of the tenant whose process has activity A1 (define D1) with one step and an open workitem of u1. */
    protected Flow flow() {
        return flow(tenant, "u1", "SN-" + tenant);
    }
}
