/*
 * Assigns this application instance a snowflake worker id once the Spring application is ready,
 * but only when the cluster flag is enabled. Under a distributed lock keyed by the application
 * name, it reads the ids held in the metadata of healthy Nacos instances and derives an available
 * id from that sorted set. It then writes the id into the current instance's metadata and
 * re-registers the instance, so instances starting later count it as used. The id is finally
 * passed to JaSnowflakeClusterAdapter.
 */
package com.galritor.agile.component.snowflake;

import com.alibaba.nacos.api.naming.pojo.Instance;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.lock.distributed.JaDistributedLockAdapter;
import com.galritor.agile.framework.core.lock.distributed.JaDistributedLockEntity;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.algorithm.JaMathUtil;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.middleware.nacos.config.meta.JaNacosConstants;
import com.galritor.agile.middleware.nacos.discovery.JaNacosDiscoveryPropertiesProcessor;
import com.galritor.agile.middleware.nacos.discovery.JaNamingService;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.NonNull;

@Configuration
public class JaSnowflakeConfiguration implements ApplicationListener<ApplicationReadyEvent> {

    @Override
    public void onApplicationEvent(@NonNull ApplicationReadyEvent event) {
        // The flag defaults to false, so without the property no worker id is assigned here.
        if (Boolean.TRUE.equals(JaProperty.getBoolean("ja.id.snowflake.cluster.enabled", false))) {
            // The lock key includes the application name, so only instances of the same
            // application contend for the lock. Spin time and spin count default to 2 and 3.
            JaDistributedLockEntity lockEntity = JaDistributedLockEntity.builder()
                    .lockKey(String.format("ja.snowflake.clusterWorkId.init:%s", JaEnvProperty.getApplicationName()))
                    .spinTime(JaProperty.getLong("ja.snowflake.clusterWorkId.init.spinTime", 2L))
                    .spinNum(JaProperty.getLong("ja.snowflake.clusterWorkId.init.spinNum", 3L))
                    .build();
            // Collecting used ids and re-registering both happen inside the lock, so two starting
            // instances cannot read the same used set and claim the same id.
            Long workId = JaDistributedLockAdapter.lock(lockEntity,
                    () -> {
                        // 获取当前实例
                        Instance currentInstance = JaNamingService.getCurrentInstanceWithRetry();
                        // Throwing here aborts the lambda before any id is chosen or registered.
                        if (currentInstance == null) {
                            throw new JaException("snowflake cluster workId init error, currentInstance is empty");
                        }

                        // 获取已被占用的 workerId
                        SortedSet<Long> idSet = this.collectUsedWorkerIds();
                        // 计算 workerId
                        Long availableId = JaMathUtil.findMinAvailableId(idSet);
                        // Other instances see this metadata entry when they collect used ids,
                        // which is how the id becomes reserved.
                        currentInstance.getMetadata().put(JaNacosConstants.KeyMetaDataClusterId, availableId.toString());

                        // 重新注册
                        JaNamingService.getNamingService().registerInstance(
                                JaNacosDiscoveryPropertiesProcessor.getNacosDiscoveryProperties().getService(),
                                JaNacosDiscoveryPropertiesProcessor.getNacosDiscoveryProperties().getGroup(),
                                currentInstance
                        );
                        return availableId;
                    }
            );
            // The worker id is set before the handler is initialised, and the log line then reads
            // it back from the adapter.
            JaSnowflakeClusterAdapter.setWorkerId(workId);
            JaSnowflakeClusterAdapter.initClusterWorkerIdHandler();
            JaLog.info("snowflake cluster workId init : {}", JaSnowflakeClusterAdapter.getWorkerId());
        }
    }

    /**
     * 收集集群中已使用的 workerId
     */
    private SortedSet<Long> collectUsedWorkerIds() {
        List<Instance> currentInstanceList = JaNamingService.getCurrentInstanceList();
        SortedSet<Long> idSet = new TreeSet<>();

        for (Instance instance : currentInstanceList) {
            // Ids held by unhealthy instances are left out of the set, so those ids can be handed
            // out again.
            if (!instance.isHealthy()) {
                JaLog.warn("skip unhealthy instance: {}", instance.getInstanceId());
                continue;
            }

            String clusterIdStr = instance.getMetadata().get(JaNacosConstants.KeyMetaDataClusterId);
            if (JaStringUtil.isEmpty(clusterIdStr)) {
                continue;
            }

            // A non-numeric metadata value makes parseLong throw NumberFormatException, which
            // stops the id assignment.
            Long clusterId = Long.parseLong(clusterIdStr);
            // For example, if two healthy instances both report 3, the second add returns false
            // and initialisation fails instead of silently sharing the id.
            if (!idSet.add(clusterId)) {
                throw new JaException(String.format(
                        "snowflake cluster workId init error: duplicate id=%d in instance=%s",
                        clusterId, instance.getInstanceId()
                ));
            }
        }

        JaLog.info("snowflake workerId init: totalInstances={}, usedIds={}",
                currentInstanceList.size(), idSet);

        return idSet;
    }
}
