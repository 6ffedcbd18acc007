/*
 * Stores SearchRecord rows with BaseMapper CRUD, plus an insert-or-update write and a call scoped
 * by tenant, user and type that takes a fixedSize bound.
 */
package com.drarenor.athena.atmc.dao.search.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.search.entity.SearchRecord;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SearchRecordMapper extends BaseMapper<SearchRecord> {

    /**
     * 新增搜索数据
     * @param searchRecord
     * @return
     */
    Integer insertOrUpdate(SearchRecord searchRecord);


    /**
     * The four arguments are bound under the names tenantId, userId, type and fixedSize for the
     * mapped statement; the void return gives callers no row count.
     */
    void guaranteedRecordFixedSize(@Param("tenantId") String tenantId,@Param("userId") String userId, @Param("type") String type,@Param("fixedSize") int fixedSize);

}
