/*
 * Holds a data source's name, slave flag and master name as a plain mutable object; converter
 * builds one from a JaDataSource annotation, copying its value() into name along with isSlaver()
 * and master().
 */
package com.galritor.agile.middleware.db.datasource.meta;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源注解信息
 *
 **/
@Getter
public class JaDataSourceAnnotation {

    @Setter
    private String name;

    @Setter
    private boolean isSlaver;

    @Setter
    private String master;

    public static JaDataSourceAnnotation converter(JaDataSource annotation) {
        JaDataSourceAnnotation dataSourceAnnotation = new JaDataSourceAnnotation();
        dataSourceAnnotation.setName(annotation.value());
        // For the boolean field isSlaver, Lombok drops the "is" prefix, so the generated setter is
        // setSlaver and the getter is isSlaver.
        dataSourceAnnotation.setSlaver(annotation.isSlaver());
        dataSourceAnnotation.setMaster(annotation.master());
        return dataSourceAnnotation;
    }
}
