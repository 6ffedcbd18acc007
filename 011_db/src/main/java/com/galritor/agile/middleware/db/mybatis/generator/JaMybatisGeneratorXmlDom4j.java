/*
 * Rewrites a MyBatis Generator XML template in place from JaMybatisGeneratorXmlParams. It first
 * fills in the driver jar location, the JDBC user, password and URL, and the target package and
 * project of the model, mapper XML and mapper interface generators. It then connects with the same
 * URL and credentials, lists the database's tables, and replaces every table element under context
 * with one per table, adding a generatedKey when the table has an auto-increment column. The
 * template must already hold these elements and attributes, because attribute(...).setValue only
 * changes attributes that exist.
 */
package com.galritor.agile.middleware.db.mybatis.generator;

import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.middleware.db.jdbc.JaJdbcConnectionProcessor;
import com.galritor.agile.middleware.db.jdbc.JaJdbcUrlProcessor;
import com.galritor.agile.middleware.db.jdbc.mysql.JaMysqlDescProcessor;
import com.galritor.agile.middleware.db.jdbc.mysql.JaMysqlShowProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.List;

import lombok.SneakyThrows;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * mybatis_generator xml 生成器
 *
 **/
public class JaMybatisGeneratorXmlDom4j {

    /**
     * Attribute names shared by javaModelGenerator, sqlMapGenerator and javaClientGenerator.
     */
    private static final String targetPackage = "targetPackage";
    private static final String targetProject = "targetProject";

    /**
     * Lets checked exceptions from reading the XML, opening the JDBC connection and writing the
     * file propagate without a throws clause.
     */
    @SneakyThrows
    public static void initGeneratorXml(JaMybatisGeneratorXmlParams xmlParams) {
        // 构建读取器, 禁止解析外部实体
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // 读取文档
        Document doc = reader.read(new File(xmlParams.getXmlPath()));

        // 获取根节点
        Element root = doc.getRootElement();

        // classpathEntry
        Element classPathEntry = root.element("classPathEntry");
        classPathEntry.attribute("location").setValue(JaMybatisGenerator.getMysqlJarPath());

        // context
        Element context = root.element("context");
        // jdbcConnection
        Element jdbcConnection = context.element("jdbcConnection");
        String userId = xmlParams.getUserId();
        jdbcConnection.attribute("userId").setValue(userId);

        String password = xmlParams.getPassword();
        jdbcConnection.attribute("password").setValue(password);


        // The same URL string is written into the template and used for the live connection below,
        // so the generator later reads the same database whose tables were listed here.
        String connectionURL = JaJdbcUrlProcessor.getSimple(xmlParams.getIp(), xmlParams.getPort(), xmlParams.getDatabase());
        jdbcConnection.attribute("connectionURL").setValue(connectionURL);

        // Try-with-resources closes the connection once the tables and their auto-increment
        // columns have been read and the file has been written.
        try (Connection connection = JaJdbcConnectionProcessor.get(connectionURL, userId, password)) {
            List<String> tableNameList = JaMysqlShowProcessor.showTables(connection, xmlParams.getDatabase());

            /** pojo 生成信息 */
            Element javaModelGenerator = context.element("javaModelGenerator");
            javaModelGenerator.attribute(targetPackage).setValue(xmlParams.getPojoPackage());
            javaModelGenerator.attribute(targetProject).setValue(xmlParams.getPojoTargetProject());

            /** mapper.xml 生成信息 */
            Element sqlMapGenerator = context.element("sqlMapGenerator");
            sqlMapGenerator.attribute(targetPackage).setValue(xmlParams.getMapperXmlPackage());
            sqlMapGenerator.attribute(targetProject).setValue(xmlParams.getMapperXmlTargetProject());

            /** mapper 生成信息 */
            Element javaClientGenerator = context.element("javaClientGenerator");
            javaClientGenerator.attribute(targetPackage).setValue(xmlParams.getMapperPackage());
            javaClientGenerator.attribute(targetProject).setValue(xmlParams.getMapperTargetProject());

            // 清除旧的table标签
            List<Node> tableNodes = context.selectNodes("./table");
            // Clearing old table elements first means each run rebuilds the list rather than
            // adding duplicates, and drops tables that no longer exist in the database.
            for (Node tableNode : tableNodes) {
                context.remove(tableNode);
            }

            // 构建table标签
            for (String tableName : tableNameList) {
                Element newTableElement = DocumentHelper.createElement("table");
                // For example, if underscoreToCamelCase turns user_order into userOrder,
                // upperFirstCase gives UserOrder; with suffixes PO and Mapper the names become
                // UserOrderPO and UserOrderMapper.
                String toCamelCase = JaStringUtil.upperFirstCase(JaStringUtil.underscoreToCamelCase(tableName));
                // The catalog restricts table lookup to the configured database, while
                // ignoreQualifiersAtRuntime below keeps that catalog out of the generated SQL.
                newTableElement.addAttribute("catalog", xmlParams.getDatabase());
                newTableElement.addAttribute("tableName", tableName);
                newTableElement.addAttribute("domainObjectName", toCamelCase + xmlParams.getPojoSuffix());
                newTableElement.addAttribute("mapperName", toCamelCase + xmlParams.getMapperSuffix());
                // delimitIdentifiers makes MyBatis Generator quote table and column names, so
                // names that clash with SQL keywords still work.
                newTableElement.addAttribute("delimitIdentifiers", "true");
                Element property = newTableElement.addElement("property");
                property.addAttribute("name", "ignoreQualifiersAtRuntime");
                property.addAttribute("value", "true");

                // 如果存在自增字段,则需要添加自增设置
                String autoIncrementColumn = JaMysqlDescProcessor.getAutoIncrementColumn(connection, tableName);

                if (null != autoIncrementColumn) {
                    Element generatedKeyElement = newTableElement.addElement("generatedKey");
                    generatedKeyElement.addAttribute("column", autoIncrementColumn);
                    // With sqlStatement MySql and identity true, MyBatis Generator reads the key
                    // back with LAST_INSERT_ID() after the insert.
                    generatedKeyElement.addAttribute("sqlStatement", "MySql");
                    generatedKeyElement.addAttribute("identity", "true");
                }

                // New table elements are appended after the existing children of context, so they
                // follow the three generator elements.
                context.add(newTableElement);
            }

            // 格式化并写回原文件
            OutputFormat format = OutputFormat.createPrettyPrint();
            // This overwrites the template in place using the encoding declared by the format.
            XMLWriter writer = new XMLWriter(new FileOutputStream(xmlParams.getXmlPath()), format);
            writer.write(doc);
            writer.close();
        }
    }
}
