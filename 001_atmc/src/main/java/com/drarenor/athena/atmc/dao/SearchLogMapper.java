/*
 * Mapper for user search history: it reads a user's recent terms and log ids, looks up a term for
 * a user, updates an entry's time, and finds and deletes log ids past a limit.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.SearchLog;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface SearchLogMapper extends BaseMapper<SearchLog> {

    List<String> getRecentSearchLog(@Param(value = "userId") String userId);

    String getSearchLogByParam(@Param(value = "userId") String userId, @Param(value = "term") String term);

    int updateSearchLog(@Param("id") String id, @Param("createTime") LocalDateTime createTime);

    List<String> getOverThreeLogIds();

    List<String> getRecentSearchLogIds(@Param(value = "userId") String userId);

    int deleteOverThreeLogIds(Map<String, Object> map);
}
