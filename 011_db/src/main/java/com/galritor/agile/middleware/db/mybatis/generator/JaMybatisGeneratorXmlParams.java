/*
 * Carries every input to JaMybatisGeneratorXmlDom4j.initGeneratorXml: the template path, the
 * packages, projects and name suffixes for the generated classes, and the host, port, database and
 * credentials used both for the connection and in the written file.
 */
package com.galritor.agile.middleware.db.mybatis.generator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * mybatis generator xml模板文件参数
 *
 **/
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class JaMybatisGeneratorXmlParams {

    private String xmlPath;

    /** pojo 生成信息 */
    private String pojoPackage;
    private String pojoTargetProject;
    /**
     * Appended to the camel-cased table name to form each table's domainObjectName.
     */
    private String pojoSuffix;

    /** mapper.xml 生成信息 */
    private String mapperXmlPackage;
    private String mapperXmlTargetProject;

    /** mapper 生成信息 */
    private String mapperPackage;
    private String mapperTargetProject;
    private String mapperSuffix;

    /** connectionURL 信息 */
    private String ip;
    private String port;
    /**
     * Also written as the catalog of every table element, and it is the schema whose tables are
     * listed.
     */
    private String database;

    /** 账号信息 */
    private String userId;
    private String password;
}
