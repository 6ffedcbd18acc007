package com.drarenor.athena.atmc.dao;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** Mapper tests on rows of their own tenant, each in a transaction that is rolled back. */
@Transactional
public abstract class MapperTestBase extends AtmcTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    protected final String tenant = "tenant-" + id();

    protected static long id() {
        return SnowflakeIdWorker.getInstance().newId();
    }

    /** Inserts a row: column names and values alternate. */
    protected void insert(String table, Object... columnsAndValues) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add((String) columnsAndValues[i]);
            values.add(columnsAndValues[i + 1]);
        }
        jdbc.update("insert into " + table + " (" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }

    /** Inserts a row of the tenant under a new id, and returns the id. */
    protected long row(String table, Object... columnsAndValues) {
        long id = id();
        Object[] all = new Object[columnsAndValues.length + 4];
        all[0] = "id";
        all[1] = id;
        all[2] = "tenant_id";
        all[3] = tenant;
        System.arraycopy(columnsAndValues, 0, all, 4, columnsAndValues.length);
        insert(table, all);
        return id;
    }

    /** A project (code P1) whose process has activity A1 (define D1) with one step and an open workitem of u1. */
    protected Flow flow() {
        Flow f = new Flow();
        f.taskId = row("task", "tm_task_id", "P1", "name", "Project", "person_in_charge", "u1", "process_serial_number", "SN-" + tenant);
        f.processId = row("bpm_process", "task_id", f.taskId, "process_serial_number", "SN-" + tenant, "data", "{\"p\":1}");
        f.defineId = row("activity_define", "task_id", f.taskId, "tm_task_id", "P1", "tm_activity_id", "A1", "tm_activity_name", "Audit");
        f.activityId = row("bpm_activity", "task_id", f.taskId, "bpm_process_id", f.processId, "process_serial_number", "SN-" + tenant,
                "activity_id", "A1", "activity_define_id", f.defineId, "bpmn_type", "Audit", "data", "{\"k\":1}", "create_time", "2024-01-01");
        f.stepId = row("bpm_activity_step", "activity_id", f.activityId, "bpm_activity_id", "A1", "data", "{\"s\":1}", "create_time", "2024-01-01");
        f.workitemId = row("bpm_activity_workitem", "activity_step_id", f.stepId, "workitem_id", "W-1", "performer_id", "u1",
                "create_time", "2024-01-02");
        return f;
    }

    /** The sql ids of a flow. */
    protected static class Flow {
        protected long taskId;
        protected long processId;
        protected long defineId;
        protected long activityId;
        protected long stepId;
        protected long workitemId;
    }
}
