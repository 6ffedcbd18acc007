/*
 * Fills timestamps during MyBatis-Plus inserts and updates. Inserts set createDate and modifyDate,
 * and updates set only modifyDate, each to the current local time through one shared helper.
 */
package com.drarenor.athena.atmc.dao.handler;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 字段公共填充
 *
 */
@Component //一定不要忘记把处理器加到IOC容器中!
public class ManagerFieldMetaObjectHandler implements MetaObjectHandler {
    private static final Logger log = LoggerFactory.getLogger(ManagerFieldMetaObjectHandler.class);

    /*
    * 创建对象时的默认值
    * */
    @Override
    public void insertFill(MetaObject metaObject) {
        // Each get() reads the clock again, so createDate and modifyDate on one insert can differ
        // slightly.
        Supplier<Object> supplier = () -> LocalDateTime.now();
        myStrictFillStrategy(metaObject,"createDate", supplier);
        myStrictFillStrategy(metaObject,"modifyDate", supplier);

    }
    @Override
    public void updateFill(MetaObject metaObject) {
        Supplier<Object> supplier = () -> LocalDateTime.now();
        myStrictFillStrategy(metaObject,"modifyDate", supplier);
    }

    /**
     * Writes the value without checking what the field already holds, so a date set on the entity
     * beforehand is overwritten; only a null from the supplier leaves the field unchanged.
     */
    void myStrictFillStrategy(MetaObject metaObject, String fieldName, Supplier<Object> fieldVal) {
        Object obj = fieldVal.get();
        if(Objects.nonNull(obj)) {
            metaObject.setValue(fieldName, obj);
        }
    }
}
