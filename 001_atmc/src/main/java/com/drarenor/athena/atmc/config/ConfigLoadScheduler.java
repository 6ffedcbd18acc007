/*
 * Keeps an in-memory copy of every configuration row and serves lookups by name through static
 * methods. Spring's scheduler replaces the whole list from ConfigMapper every 300 seconds. The
 * volatile reference is swapped only after the new list is fully built, so readers see either the
 * old list or the new one, never a half-filled one.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.dao.ConfigMapper;
import com.drarenor.athena.atmc.domain.config.ConfigDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ConfigLoadScheduler {

    /**
     * 300 * 1000 ms, i.e. a reload every five minutes.
     */
    private static final long FIXED_RATE = 300 * 1000;

    /**
     * Starts empty, so every lookup returns null, and getConfigWithException throws, until the
     * first scheduled load completes.
     */
    private static volatile List<ConfigDTO> configs = new CopyOnWriteArrayList<>();

    @Resource
    private ConfigMapper configMapper;

    private static MessageUtils messageUtils;


    @Scheduled(fixedRate = FIXED_RATE)
    public void loadConfigs() {
        List<ConfigDTO> configList = configMapper.selectAllConfigs();
        // A null or empty query result becomes an empty list, which clears the cache instead of
        // keeping the previous entries.
        List<ConfigDTO> tmpConfigs = CollectionUtils.isNotEmpty(configList) ? Lists.newCopyOnWriteArrayList(configList) :
                Lists.newCopyOnWriteArrayList();
        configs = tmpConfigs;
    }

    /**
     * 获取配置
     *
     * @param configName 配置名
     */
    public static ConfigDTO getConfig(String configName) {
        // Takes the first entry whose name equals configName; with StringUtils.equals, a null name
        // matches only entries whose name is null.
        Optional<ConfigDTO> configOpt = configs.stream()
                .filter(config -> StringUtils.equals(configName, config.getName()))
                .findFirst();
        if (configOpt.isPresent()) {
            //返回副本，避免修改共享配置
            return configOpt.get().clone();
        }
        return null;
    }

    /**
     * 获取配置失败则抛出配置缺失异常
     *
     * @param configName 配置名
     */
    public static ConfigDTO getConfigWithException(String configName) {
        ConfigDTO config = getConfig(configName);
        if (null != config) {
            return config;
        }
        // Raised when no entry matches, with the requested name as the message argument.
        throw ErrorCodeEnum.CONFIG_MISS.getBusinessExceptionWithArgs(configName);
    }

}
