package com.galritor.agile.middleware.db.jdbc.config;

import lombok.Getter;
import lombok.Setter;

/**
 * 性能优化配置
 *
 **/
@Getter
public class JdbcPropertyConfig {

    /**
     * 是否使用预编译
     */
    @Setter
    private boolean cachePrepStmts = true;

    /**
     * 设置预编译最大条数, 需要 cachePrepStmts 为true 才能生效
     */
    @Setter
    private int prepStmtCacheSize = 250;

    /**
     * 设置对应预编译大小,需要 cachePrepStmts 为true 才能生效
     */
    @Setter
    private int prepStmtCacheSqlLimit = 2048;

    /**
     * 开启服务端预编译
     */
    @Setter
    private boolean useServerPrepStmts = false;

    /**
     * 使用本地会话状态(autocommit、事务隔离级别), 减少对服务端的查询
     */
    @Setter
    private boolean useLocalSessionState = true;

    /**
     * 将insert into table() values() ;insert into table() values().. 改写成insert into table() vaules(),()..
     */
    @Setter
    private boolean rewriteBatchedStatements = true;

    /**
     * 是否缓存结果集元数据
     */
    @Setter
    private boolean cacheResultSetMetadata = false;

    /**
     * 是否缓存server配置信息,如autocommit 等
     */
    @Setter
    private boolean cacheServerConfiguration = false;

    /**
     * 避免autocommit在同一状态调用
     */
    @Setter
    private boolean elideSetAutoCommits = false;

    /**
     * 是否维护性能统计指标
     */
    @Setter
    private boolean maintainTimeStats = false;

    /**
     * 是否允许公钥检索
     */
    @Setter
    private boolean allowPublicKeyRetrieval = true;
}
