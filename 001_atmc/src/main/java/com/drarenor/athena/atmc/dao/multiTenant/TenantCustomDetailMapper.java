/*
 * Persists TenantCustomDetailData rows: BaseMapper supplies single-row CRUD, and batchInsert adds
 * one bulk insert for a whole list.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustomDetailData;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

/**
 * 系统功能配置定制详情表
 */
@Service
public interface TenantCustomDetailMapper extends BaseMapper<TenantCustomDetailData> {

    /**
     * The list is bound under the name detailList, the name its mapped SQL statement must use, and
     * the int result is the count MyBatis reports.
     */
    int batchInsert(@Param("detailList") List<TenantCustomDetailData> detailList);
}
