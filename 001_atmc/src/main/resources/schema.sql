-- atmc schema (MariaDB), applied at start, and again on an existing database

-- flow engine: a task (a project when main_task_id = 0) runs one bpm_process, whose activities have steps, whose workitems are the backlogs users see
CREATE TABLE IF NOT EXISTS task (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    tm_task_id VARCHAR(128),
    name VARCHAR(512),
    project_name VARCHAR(512),
    main_task_id BIGINT NOT NULL DEFAULT 0,
    process_serial_number VARCHAR(128),
    engine_type VARCHAR(32),
    state INT NOT NULL DEFAULT 1,
    person_in_charge VARCHAR(64),
    person_in_charge_name VARCHAR(128),
    target_id VARCHAR(128),
    target_name VARCHAR(256),
    business_unit LONGTEXT,
    eoc_code VARCHAR(128),
    eoc_name VARCHAR(256),
    eoc_type INT,
    importance INT NOT NULL DEFAULT 0,
    emergency INT NOT NULL DEFAULT 0,
    start_time DATETIME,
    end_time DATETIME,
    due_date DATETIME,
    due_date_time_distance VARCHAR(512),
    closed_time DATETIME,
    create_time DATETIME,
    source_ids VARCHAR(2048),
    source_name VARCHAR(512),
    source_entity_name VARCHAR(256),
    completed_report TINYINT(1) NOT NULL DEFAULT 0,
    expired TINYINT(1) NOT NULL DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_task_tenant_code (tenant_id, tm_task_id),
    KEY idx_task_main (main_task_id),
    KEY idx_task_charge (person_in_charge, tenant_id),
    KEY idx_task_serial (process_serial_number)
);

CREATE TABLE IF NOT EXISTS bpm_process (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    task_id BIGINT,
    process_serial_number VARCHAR(128),
    composition_id VARCHAR(128),
    data LONGTEXT,
    state INT NOT NULL DEFAULT 1,
    emergency INT,
    emergency_value VARCHAR(64),
    sd_mq_type VARCHAR(64),
    due_date DATETIME,
    create_time DATETIME,
    closed_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bpm_process_task (task_id),
    KEY idx_bpm_process_serial (process_serial_number)
);

CREATE TABLE IF NOT EXISTS activity_define (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    task_id BIGINT,
    tm_task_id VARCHAR(128),
    tm_activity_id VARCHAR(128),
    tm_activity_name VARCHAR(512),
    tm_category VARCHAR(64),
    tm_pattern VARCHAR(64),
    merge TINYINT(1) NOT NULL DEFAULT 0,
    overdue_rules TEXT,
    sequence INT NOT NULL DEFAULT 0,
    lang VARCHAR(32),
    assigned_user VARCHAR(64),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_activity_define_task (task_id, tm_activity_id),
    KEY idx_activity_define_code (tm_task_id, tm_activity_id)
);

CREATE TABLE IF NOT EXISTS activity (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    task_id BIGINT,
    bpm_process_id BIGINT,
    activity_define_id BIGINT,
    state INT NOT NULL DEFAULT 1,
    exception TINYINT(1) NOT NULL DEFAULT 0,
    data LONGTEXT,
    start_time DATETIME,
    end_time DATETIME,
    actual_start_time DATETIME,
    actual_end_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_activity_task (task_id),
    KEY idx_activity_process (bpm_process_id, activity_define_id)
);

CREATE TABLE IF NOT EXISTS bpm_activity (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    task_id BIGINT,
    bpm_process_id BIGINT,
    process_serial_number VARCHAR(128),
    activity_id VARCHAR(128),
    activity_define_id BIGINT,
    bpmn_type VARCHAR(256),
    business_unit LONGTEXT,
    data LONGTEXT,
    state_data LONGTEXT,
    engine_type VARCHAR(32),
    original_backlog_id BIGINT NOT NULL DEFAULT 0,
    performer_id VARCHAR(64),
    state INT NOT NULL DEFAULT 1,
    exception TINYINT(1) NOT NULL DEFAULT 0,
    create_time DATETIME,
    closed_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bpm_activity_serial (process_serial_number, activity_id),
    KEY idx_bpm_activity_task (task_id)
);

CREATE TABLE IF NOT EXISTS bpm_activity_step (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    activity_id BIGINT,
    bpm_activity_id VARCHAR(128),
    bpm_activity_name VARCHAR(256),
    sign_type VARCHAR(32),
    performer_id TEXT,
    data LONGTEXT,
    state INT NOT NULL DEFAULT 1,
    create_time DATETIME,
    closed_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bpm_step_activity (activity_id)
);

CREATE TABLE IF NOT EXISTS bpm_activity_workitem (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    activity_step_id BIGINT,
    workitem_id VARCHAR(128),
    group_id BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 1,
    state INT NOT NULL DEFAULT 1,
    sub_state INT NOT NULL DEFAULT 0,
    action_id VARCHAR(256),
    performer_id VARCHAR(64),
    performer_name VARCHAR(128),
    performer_type INT,
    target_tenant_id VARCHAR(64),
    overdue_workitem_id BIGINT NOT NULL DEFAULT 0,
    importance INT NOT NULL DEFAULT 0,
    importance_source VARCHAR(32),
    create_time DATETIME,
    closed_time DATETIME,
    row_moidfy_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bpm_workitem_step (activity_step_id),
    KEY idx_bpm_workitem_group (group_id),
    KEY idx_bpm_workitem_performer (performer_id, tenant_id)
);

-- one row a workitem, under the workitem's id
CREATE TABLE IF NOT EXISTS bpm_workitem_appendix (
    id BIGINT NOT NULL PRIMARY KEY,
    email VARCHAR(256),
    error_code INT,
    create_date DATETIME,
    modify_date DATETIME
);

CREATE TABLE IF NOT EXISTS backlog (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    task_id BIGINT,
    activity_id BIGINT,
    bpm_activity_id BIGINT,
    bpm_activity_step_id BIGINT,
    activity_code VARCHAR(128),
    name VARCHAR(512),
    content VARCHAR(1024),
    uri VARCHAR(1024),
    performer_id VARCHAR(64),
    performer_name VARCHAR(128),
    start_time DATETIME,
    end_time DATETIME,
    closed TINYINT(1) NOT NULL DEFAULT 0,
    closed_time DATETIME,
    type INT NOT NULL DEFAULT 1,
    importance INT NOT NULL DEFAULT 0,
    importance_source VARCHAR(32),
    reassign_from_id BIGINT NOT NULL DEFAULT 0,
    approval_state VARCHAR(64),
    source_tenant_id VARCHAR(64),
    source_tenant_name VARCHAR(256),
    is_external INT NOT NULL DEFAULT 0,
    engine_type VARCHAR(32),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_backlog_step (bpm_activity_step_id),
    KEY idx_backlog_activity (bpm_activity_id),
    KEY idx_backlog_performer (performer_id, tenant_id)
);

CREATE TABLE IF NOT EXISTS backlog_item (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    backlog_id BIGINT,
    task_id BIGINT,
    activity_id BIGINT,
    bpm_activity_id BIGINT,
    bpm_activity_step_id BIGINT,
    name VARCHAR(512),
    content VARCHAR(1024),
    uri VARCHAR(1024),
    performer_id VARCHAR(64),
    performer_name VARCHAR(128),
    start_time DATETIME,
    end_time DATETIME,
    closed TINYINT(1) NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 1,
    importance INT NOT NULL DEFAULT 0,
    importance_source VARCHAR(32),
    reassign_from_id BIGINT NOT NULL DEFAULT 0,
    approval_state VARCHAR(64),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_backlog_item_backlog (backlog_id),
    KEY idx_backlog_item_activity (bpm_activity_id)
);

CREATE TABLE IF NOT EXISTS route (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    main_task_id BIGINT,
    task_id BIGINT,
    tm_task_id VARCHAR(128),
    composition_id VARCHAR(128),
    route_order INT NOT NULL DEFAULT 0,
    selected TINYINT(1) NOT NULL DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_route_main (main_task_id)
);

CREATE TABLE IF NOT EXISTS activity_change_info (
    id BIGINT NOT NULL PRIMARY KEY,
    workitem_id BIGINT,
    tenant_id VARCHAR(64),
    change_data LONGTEXT,
    source VARCHAR(64),
    has_read INT NOT NULL DEFAULT 0,
    read_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_activity_change_workitem (workitem_id)
);

CREATE TABLE IF NOT EXISTS overdue_trace (
    id BIGINT NOT NULL PRIMARY KEY,
    backlog_id BIGINT,
    operator_id VARCHAR(64),
    operator_name VARCHAR(128),
    plan_type VARCHAR(32),
    old_performer_id VARCHAR(64),
    old_performer_name VARCHAR(128),
    new_performer_id VARCHAR(64),
    new_performer_name VARCHAR(128),
    message VARCHAR(1024),
    assistant VARCHAR(1024),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_overdue_trace_backlog (backlog_id)
);

CREATE TABLE IF NOT EXISTS reassign_trace (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    category INT NOT NULL DEFAULT 0,
    target_id BIGINT,
    old_performer_id VARCHAR(64),
    old_performer_name VARCHAR(128),
    new_performer_id VARCHAR(64),
    new_performer_name VARCHAR(128),
    operator_id VARCHAR(64),
    operator_name VARCHAR(128),
    comment VARCHAR(1024),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_reassign_trace_target (category, target_id)
);

CREATE TABLE IF NOT EXISTS task_pinning_user (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    main_task_id BIGINT,
    process_serial_number VARCHAR(128),
    pinning_user_id VARCHAR(64),
    task_perform_id VARCHAR(64),
    type INT,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_task_pinning_task (main_task_id, pinning_user_id)
);

CREATE TABLE IF NOT EXISTS task_backlog_history (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    type INT NOT NULL DEFAULT 0,
    task_id BIGINT,
    main_task_id BIGINT NOT NULL DEFAULT 0,
    backlog_id BIGINT,
    project_def_code VARCHAR(128),
    project_def_name VARCHAR(512),
    task_def_code VARCHAR(128),
    task_def_name VARCHAR(512),
    name VARCHAR(512),
    person_in_charge VARCHAR(64),
    person_in_charge_name VARCHAR(128),
    performer_id VARCHAR(64),
    performer_name VARCHAR(128),
    state INT NOT NULL DEFAULT 1,
    start_time DATETIME,
    end_time DATETIME,
    closed_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_history_charge (tenant_id, person_in_charge),
    KEY idx_history_performer (tenant_id, performer_id),
    KEY idx_history_main (main_task_id)
);

-- cards of the work item message index, purged with their projects
CREATE TABLE IF NOT EXISTS task_workitem_message (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    card_id BIGINT,
    card_type INT NOT NULL DEFAULT 0,
    task_id BIGINT,
    workitem_id BIGINT,
    content TEXT,
    performer_id VARCHAR(64),
    closed TINYINT(1) NOT NULL DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_workitem_message_card (card_id)
);

-- task engine (PTM) cards kept alongside
CREATE TABLE IF NOT EXISTS ptm_project_card (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    project_def_code VARCHAR(128),
    project_name VARCHAR(512),
    person_in_charge VARCHAR(64),
    state INT NOT NULL DEFAULT 1,
    expired TINYINT(1) NOT NULL DEFAULT 0,
    submit_id INT NOT NULL DEFAULT 0,
    closed_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_ptm_card_code (tenant_id, project_def_code)
);

CREATE TABLE IF NOT EXISTS ptm_backlog (
    backlog_id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    project_card_id BIGINT,
    project_id BIGINT,
    activity_id BIGINT,
    work_item_id BIGINT,
    task_def_code VARCHAR(128),
    task_name VARCHAR(512),
    type INT NOT NULL DEFAULT 1,
    performer_id VARCHAR(64),
    performer_name VARCHAR(128),
    target_tenant_id VARCHAR(64),
    action_id VARCHAR(256),
    closed TINYINT(1) NOT NULL DEFAULT 0,
    closed_time DATETIME,
    plan_end_time DATETIME,
    submit_id INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_ptm_backlog_card (project_card_id),
    KEY idx_ptm_backlog_workitem (work_item_id),
    KEY idx_ptm_backlog_performer (tenant_id, performer_id)
);

CREATE TABLE IF NOT EXISTS ptm_backlog_relation_third_party (
    id BIGINT NOT NULL PRIMARY KEY,
    backlog_id BIGINT,
    third_party_id VARCHAR(128),
    third_party_type INT,
    deleted INT NOT NULL DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_third_party_backlog (backlog_id)
);

-- e-mail templates
CREATE TABLE IF NOT EXISTS activity_email (
    email_id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    app_code VARCHAR(128),
    email_name VARCHAR(512),
    description VARCHAR(1024),
    type INT,
    state INT,
    preview_id VARCHAR(128),
    uptate_by VARCHAR(128),
    lang_name VARCHAR(32),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_activity_email_preview (tenant_id, type, preview_id)
);

CREATE TABLE IF NOT EXISTS activity_email_relation (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    email_id BIGINT,
    task_id VARCHAR(128),
    activity_id VARCHAR(128),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_email_relation_email (email_id)
);

CREATE TABLE IF NOT EXISTS activity_email_staff (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    email_id BIGINT,
    staff_id VARCHAR(64),
    staff_email VARCHAR(256),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_email_staff_email (email_id)
);

-- calendar teams
CREATE TABLE IF NOT EXISTS calendar_team (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    team_name VARCHAR(256),
    team_type INT NOT NULL DEFAULT 1,
    admin_user_id VARCHAR(64),
    admin_user_name VARCHAR(128),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_calendar_team_tenant (tenant_id)
);

CREATE TABLE IF NOT EXISTS calendar_team_member (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    team_id BIGINT,
    member_user_id VARCHAR(64),
    member_user_name VARCHAR(128),
    role_type INT DEFAULT 0,
    is_default TINYINT(1) DEFAULT 0,
    check_in TINYINT(1) DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_calendar_member_team (team_id),
    KEY idx_calendar_member_user (tenant_id, member_user_id)
);

CREATE TABLE IF NOT EXISTS calendar_team_member_work_item (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    team_id BIGINT,
    member_user_id VARCHAR(64),
    work_item_id BIGINT,
    performer_id VARCHAR(64),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_calendar_work_team (team_id),
    KEY idx_calendar_work_item (work_item_id)
);

CREATE TABLE IF NOT EXISTS calendar_log (
    id BIGINT NOT NULL PRIMARY KEY,
    backlog_id BIGINT,
    operator_user_id VARCHAR(64),
    operator_user_name VARCHAR(128),
    operator_tenant_id VARCHAR(64),
    action_id VARCHAR(256),
    action_type SMALLINT,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_calendar_log_backlog (backlog_id)
);

-- settings, search and other records
CREATE TABLE IF NOT EXISTS config (
    name VARCHAR(128) NOT NULL PRIMARY KEY,
    value TEXT,
    description VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS msg_receive_way (
    unique_id BIGINT NOT NULL PRIMARY KEY,
    unique_name VARCHAR(128),
    name VARCHAR(256),
    enable CHAR(1) NOT NULL DEFAULT '1',
    create_date DATETIME
);

CREATE TABLE IF NOT EXISTS msg_receive_way_setting (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64) NOT NULL,
    setting TEXT,
    version INT NOT NULL DEFAULT 1,
    last_read_time DATETIME,
    create_date DATETIME,
    modify_date DATETIME,
    UNIQUE KEY uk_msg_receive_way_setting_tenant (tenant_id)
);

CREATE TABLE IF NOT EXISTS search_log (
    id BIGINT NOT NULL PRIMARY KEY,
    user_id VARCHAR(64),
    term VARCHAR(512),
    create_time DATETIME,
    KEY idx_search_log_user (user_id)
);

CREATE TABLE IF NOT EXISTS search_record (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64) NOT NULL,
    user_id VARCHAR(64) NOT NULL,
    type VARCHAR(64) NOT NULL,
    term VARCHAR(255) NOT NULL,
    create_date DATETIME,
    modify_date DATETIME,
    UNIQUE KEY uk_search_record (tenant_id, user_id, type, term)
);

CREATE TABLE IF NOT EXISTS operator_trace (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    operator_id VARCHAR(64),
    operator_name VARCHAR(128),
    operation TEXT,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_operator_trace_user (tenant_id, operator_id)
);

CREATE TABLE IF NOT EXISTS devops_log (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    app_code VARCHAR(128),
    type VARCHAR(32) DEFAULT 'normal',
    process_serial_number VARCHAR(128),
    trace_id VARCHAR(128),
    error_code VARCHAR(128),
    exception TEXT,
    is_error TINYINT(1) DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_devops_log_tenant (tenant_id, app_code)
);

CREATE TABLE IF NOT EXISTS demo_data (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    data_type VARCHAR(64),
    content LONGTEXT,
    create_date DATETIME,
    KEY idx_demo_data_tenant (tenant_id)
);

CREATE TABLE IF NOT EXISTS bk_task_activity (
    id BIGINT NOT NULL PRIMARY KEY,
    bk VARCHAR(1024),
    bk_content TEXT,
    card_id BIGINT,
    tenant_id VARCHAR(64),
    opt_type VARCHAR(32),
    last_modify_time DATETIME,
    type INT,
    different_data TEXT,
    entity_name VARCHAR(256),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bk_task_activity_card (tenant_id, card_id)
);

CREATE TABLE IF NOT EXISTS bi_query_condition (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64),
    tenant_id VARCHAR(64),
    activity_code VARCHAR(128),
    condition_name VARCHAR(256),
    condition_value LONGTEXT,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_bi_query_condition_user (tenant_id, user_id, activity_code)
);

CREATE TABLE IF NOT EXISTS user_guide_info (
    id BIGINT NOT NULL PRIMARY KEY,
    user_token VARCHAR(512),
    user_name VARCHAR(128),
    user_id VARCHAR(64),
    need_mantle INT,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_user_guide_user (user_id)
);

-- auxiliary data
CREATE TABLE IF NOT EXISTS atms_assists_info (
    id BIGINT NOT NULL PRIMARY KEY,
    tm_activity_id VARCHAR(128),
    assist_id VARCHAR(128),
    assist_name VARCHAR(256),
    tenant_id VARCHAR(64),
    bpm_activity_oid VARCHAR(128),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_assists_activity (tenant_id, tm_activity_id)
);

CREATE TABLE IF NOT EXISTS atmc_auxiliary_info (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    enterprise_id VARCHAR(128),
    enterprise_name VARCHAR(256),
    unified_number VARCHAR(128),
    enterprise_type INT,
    create_user_id VARCHAR(64),
    create_user_name VARCHAR(128),
    modify_user_id VARCHAR(64),
    modify_user_name VARCHAR(128),
    source INT,
    status INT,
    create_date DATETIME,
    modify_date DATETIME,
    UNIQUE KEY uk_auxiliary_enterprise (tenant_id, enterprise_id, enterprise_type)
);

-- multi-tenant customers and plans
CREATE TABLE IF NOT EXISTS tenant_custom (
    id BIGINT NOT NULL PRIMARY KEY,
    self_tenant_id VARCHAR(64),
    custom_tenant_id VARCHAR(64),
    unify_number VARCHAR(128),
    tenant_nature VARCHAR(64),
    custom_tenant_name VARCHAR(256),
    custom_tenant_sid VARCHAR(64),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_tenant_custom (self_tenant_id, custom_tenant_id)
);

CREATE TABLE IF NOT EXISTS tenant_custom_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    f_id BIGINT,
    custom_id VARCHAR(128),
    custom_type INT NOT NULL DEFAULT 0,
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_tenant_custom_detail (f_id)
);

CREATE TABLE IF NOT EXISTS tenant_plan (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    plan VARCHAR(128),
    enable_status VARCHAR(32),
    tenant_custom_id VARCHAR(64),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_tenant_plan (tenant_id)
);

CREATE TABLE IF NOT EXISTS tenant_plan_empower (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    empower_plan VARCHAR(128),
    create_date DATETIME,
    modify_date DATETIME,
    KEY idx_tenant_plan_empower (tenant_id)
);

CREATE TABLE IF NOT EXISTS tenant_click_empower (
    id BIGINT NOT NULL PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    create_date DATETIME,
    KEY idx_tenant_click_empower (tenant_id)
);
