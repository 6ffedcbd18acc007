/*
 * Reads and changes rows of the config table through ConfigMapper, with Redis as a ten-minute
 * cache in front. One kind of row holds a JSON array of names used as an exclusion list.
 * operationConfig adds to it, removes from it or tests membership, mirroring each member under its
 * own atmc:config:exclude key. Another kind holds a plain value, handled by operationValueConfig
 * and read through getConfigByName under an atmc:config:value key.
 */
package com.drarenor.athena.atmc.config.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.config.ConfigLoadScheduler;
import com.drarenor.athena.atmc.dao.ConfigMapper;
import com.drarenor.athena.atmc.domain.config.ConfigDTO;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * @Description: 查询config表获取参数
 */
@Service
public class ConfigServiceImpl implements ConfigService {

    @Resource
    private ConfigMapper configMapper;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    // 10分钟
    private static long REDIS_TIME = 10 * 60 * 1000L;

    /**
     * 默认防重复提交待办的key
     */
    private static String CONFIG_NAME = "submitActivityId";

    /**
     * 是否排除
     *
     * @param name 任务来源
     * @return true 排除 false未排除
     */
    @Override
    public boolean existConfig(String name) {
        // Passes name as both the member and the row name, so it checks whether name is listed
        // inside the row that carries its own name.
        return this.operationConfig(name, 0, name);
    }

    /**
     * type=2 新增；type=1 删除 type!=2&&type!=1 查询
     *
     * @param name       待办来源
     * @param type       操作配置表
     * @param configName 防重复提交待办的key
     * @return true 已排除 false未排除
     */
    @Override
    public Boolean operationConfig(String name, Integer type, String configName) {

        // A blank name or configName, or a null type, yields false without touching Redis or the
        // database.
        if (StringUtils.isEmpty(name) || type == null || StringUtils.isEmpty(configName)){
            return false;
        }
        if (type.compareTo(2) == 0) {// 插入排除配置表
            return insertConfig(name, configName);
        } else if (type.compareTo(1) == 0) {// 从排除配置表删除
            return deleteConfig(name, configName);
        } else {// case 0 查询
            // A hit on the per-name Redis key short-circuits the check; the key exists only within
            // ten minutes of a confirmed match or an insert, and is removed on delete.
            String value = stringRedisTemplate.opsForValue().get(
                    String.format("atmc:config:exclude:%s", name));
            //若redis不为空，直接返回
            if (!StringUtils.isEmpty(value)) {
                return true;
            }
            // Falls back to the config held by ConfigLoadScheduler, not the mapper. Example: value
            // ["a","b"] with name "a" returns true and caches atmc:config:exclude:a for 600000 ms;
            // name "c" returns false and caches nothing, so each miss repeats this lookup.
            ConfigDTO config = ConfigLoadScheduler.getConfig(configName);
            if (config != null) {
                List<String> configList = JsonUtils.jsonToListObject(
                        config.getValue(), String.class);
                //判断是否排除
                if (configList.contains(name)) {
                    stringRedisTemplate.opsForValue().set(
                            String.format("atmc:config:exclude:%s", name), name,
                            REDIS_TIME, TimeUnit.MILLISECONDS);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public String operationValueConfig(String value, Integer type, String configName) {
        // configName is not checked here; a blank value or null type returns a fixed message
        // string instead of a result.
        if (StringUtils.isEmpty(value) || type == null){
            return "\u5165\u53c2\u7f3a\u5931";
        }
        if (type.compareTo(2) == 0) {// 设置配置表
            return insertValueConfig(value, configName);
        } else if (type.compareTo(1) == 0) {// 从配置表删除
            return deleteValueConfig(value, configName);
        } else {// case 0 查询
            ConfigDTO config = ConfigLoadScheduler.getConfig(configName);
            // A missing row yields an empty string rather than null.
            return config != null ? config.getValue() : "";
        }
    }

    /**
     * 根据名称查询 config 信息
     */
    @Override
    public String getConfigByName(String name, Boolean hardQuery) {
        String redisKey = String.format("atmc:config:value:%s", name) ;
        String cacheString = stringRedisTemplate.opsForValue().get(redisKey);
        // Cached text is returned only when non-empty and hardQuery is false; hardQuery true
        // forces a database read that also refreshes the cache. The negation unboxes hardQuery, so
        // it must not be null.
        if( !StringUtils.isEmpty( cacheString ) && Boolean.TRUE.equals( !hardQuery ) ){
            return cacheString ;
        }
        ConfigDTO configDTO = configMapper.selectConfigsByName( name );
        // A missing row returns null and writes nothing to Redis, so each later call for that name
        // reaches the database.
        if( configDTO == null ){
            return null ;
        }
        String result = configDTO.getValue();
        stringRedisTemplate.opsForValue().set( redisKey, result ,
                REDIS_TIME, TimeUnit.MILLISECONDS);
        return result ;
    }

    private String insertValueConfig(String name, String configName) {
        String value = "";
        // Reads by configName from the mapper, not the scheduler; a missing row starts from an
        // empty string, and since the caller rejects a blank value the first value always leads to
        // an insert.
        ConfigDTO config = configMapper.selectConfigsByName(configName);
        if (config != null) {
            value = config.getValue();
        }
        // An equal value is not written again; otherwise name replaces the whole stored value
        // instead of being appended.
        if (!value.equals(name)) {
            value = name;
            if (config == null) {
                ConfigDTO configDTO = new ConfigDTO();
                configDTO.setName(configName);
                configDTO.setValue(value);
                configDTO.setDescription("");
                configMapper.insert(configDTO);
            } else {
                configMapper.updateConfigsByName(configName, value);
            }
        }
        return value;
    }

    private Boolean insertConfig(String name, String configName) {
        // Starts from an empty list so a missing row becomes a new row holding a one-element JSON
        // array.
        List<String> configList = Lists.newArrayList();
        ConfigDTO config = configMapper.selectConfigsByName(configName);
        if (config != null) {
            configList = JsonUtils.jsonToListObject(
                    config.getValue(), String.class);
        }
        // A name already listed causes no database write, but the Redis key below is still
        // refreshed.
        if (!configList.contains(name)) {
            configList.add(name);
            if (config == null) {
                ConfigDTO configDTO = new ConfigDTO();
                configDTO.setName(configName);
                configDTO.setValue(JsonUtils.objectToString(configList));
                configDTO.setDescription("防重复提交排除任务");
                configMapper.insert(configDTO);
            } else {
                configMapper.updateConfigsByName(configName, JsonUtils.objectToString(configList));
            }
        }
        // Setting the per-name key makes the next query for name hit Redis for ten minutes.
        stringRedisTemplate.opsForValue().set(
                String.format("atmc:config:exclude:%s", name), name,
                REDIS_TIME, TimeUnit.MILLISECONDS);
        return Boolean.TRUE;
    }

    private Boolean deleteConfig(String name, String configName) {
        List<String> configList = Lists.newArrayList();
        ConfigDTO config = configMapper.selectConfigsByName(configName);
        if (config != null) {
            configList = JsonUtils.jsonToListObject(config.getValue(), String.class);
        }
        configList.remove(name);
        // An emptied list deletes the whole row, which also happens when no row existed, rather
        // than storing an empty array.
        if (CollectionUtils.isEmpty(configList)) {
            configMapper.deleteConfigsByName(configName);
        } else {
            configMapper.updateConfigsByName(configName, JsonUtils.objectToString(configList));
        }
        // Dropping the per-name key makes the next query fall through to ConfigLoadScheduler.
        stringRedisTemplate.delete(String.format("atmc:config:exclude:%s", name));
        return Boolean.TRUE;
    }

    private String deleteValueConfig(String name, String configName) {
        String value = "";
        ConfigDTO config = configMapper.selectConfigsByName(configName);
        if (config != null) {
            value = config.getValue();
            // Deletes by the row's own name and hands back the value it held, or an empty string
            // when no row matched.
            configMapper.deleteConfigsByName(config.getName());
        }
        return value;
    }

}
