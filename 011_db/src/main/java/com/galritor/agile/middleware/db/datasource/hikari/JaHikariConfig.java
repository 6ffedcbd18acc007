package com.galritor.agile.middleware.db.datasource.hikari;

import lombok.Getter;
import lombok.Setter;

/**
 * HikariConfig 扩展配置
 *
 **/
@Getter
public class JaHikariConfig {

    /**
     * 是否注册 mbeans
     */
    @Setter
    private boolean isRegisterMbeans = false;
}
