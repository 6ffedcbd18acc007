/*
 * Maps the config table, whose key name is supplied by the caller (IdType.INPUT) rather than
 * generated.
 */
package com.drarenor.athena.atmc.domain.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 配置：一行一个名称和值
 */
@Data
@TableName("config")
public class ConfigDTO implements Cloneable {
    @TableId(type = IdType.INPUT)
    private String name;
    private String value;
    private String description;

    /**
     * A shallow copy via Object.clone. All fields are immutable Strings, so changing the copy
     * never affects the original. The catch cannot trigger, because the class implements
     * Cloneable.
     */
    @Override
    public ConfigDTO clone() {
        try {
            return (ConfigDTO) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
