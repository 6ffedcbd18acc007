/*
 * Bundles the Redis lock registry, a lock id and a submit id, two PTM mapper instances and several
 * flags into one value for a distributed submit step. Lombok @Data adds accessors, and the builder
 * fills every field through the package-private constructor.
 */
package com.drarenor.athena.atmc.util.model;

import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import org.springframework.integration.redis.util.RedisLockRegistry;

@Data
@Builder
public class DistributeSubmitLockerDTO {
    private RedisLockRegistry redisLockRegistry;

    private Long lockId;
    private Integer submitId;
    private PtmBacklogMapper ptmBacklogMapper;
    private PtmProjectCardMapper ptmProjectCardMapper;
    private Integer type;
    /**
     * Lombok names the accessors for this primitive boolean isProject() and setProject(). If the
     * builder never sets it, it is false.
     */
    private boolean isProject;
    private Map returnMap;
    /**
     * 活动卡片的activity id;
     */
    private String tmActivityId;

    /**
     * 是否排除掉taskMainIds 的记录
     */
    private Boolean isExclude;

    DistributeSubmitLockerDTO(final RedisLockRegistry redisLockRegistry, final Long lockId, final Integer submitId, final PtmBacklogMapper ptmBacklogMapper, final PtmProjectCardMapper ptmProjectCardMapper, final Integer type, final boolean isProject, final Map returnMap, final String tmActivityId, final Boolean isExclude) {
        this.redisLockRegistry = redisLockRegistry;
        this.lockId = lockId;
        this.submitId = submitId;
        this.ptmBacklogMapper = ptmBacklogMapper;
        this.ptmProjectCardMapper = ptmProjectCardMapper;
        this.type = type;
        this.isProject = isProject;
        this.returnMap = returnMap;
        this.tmActivityId = tmActivityId;
        this.isExclude = isExclude;
    }

    public static DistributeSubmitLockerDTOBuilder builder() {
        return new DistributeSubmitLockerDTOBuilder();
    }


}
