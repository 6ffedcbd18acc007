/*
 * Mapper that pages task project queries, filtered by values in a map.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface TaskQueryServiceMapper extends BaseMapper<Task> {

    /**
     * The Page argument carries the current page and size under MyBatis-Plus's paging convention,
     * and the filters are read as cm.key.
     */
    IPage<Task> findProjectByParam(@Param("cm") Map<String, Object> cm, Page page);

}
