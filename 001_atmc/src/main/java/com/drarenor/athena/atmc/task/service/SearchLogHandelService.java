/*
 * Records which terms each user searches for and runs the search itself. doSearch first logs the
 * term through addSearchLog and then calls the search service. addSearchLog keeps at most one row
 * per user and term by refreshing the timestamp of an existing row instead of inserting again, and
 * getRecentSearchLog reads those rows back.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.SearchLogMapper;
import com.drarenor.athena.atmc.domain.SearchLog;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.restful.dap.SearchService;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchLogHandelService {

    @Autowired
    SearchLogMapper searchLogMapper;

    @Autowired
    SearchService searchService;
    public void addSearchLog(String term,String userId){
        //查找是否存在
        String id = searchLogMapper.getSearchLogByParam(
                userId, term);
        // A found id means this user already searched this term, so only its time is refreshed and
        // no duplicate row is made.
        if(StringUtil.isNotEmpty(id)){
            searchLogMapper.updateSearchLog(id,LocalDateTime.now());
        }else{
            SearchLog searchLog = new SearchLog();
            searchLog.setTerm(term);
            searchLog.setUserId(userId);
            searchLog.setCreateTime(LocalDateTime.now());
            // New rows take their id from the shared snowflake generator.
            searchLog.setId(SnowflakeIdWorker.getInstance().newId());
            searchLogMapper.insert(searchLog);
        }
    }

    public List<String> getRecentSearchLog(String userId){
        List<String> recentSearchLog = searchLogMapper.getRecentSearchLog(userId);

        return recentSearchLog;
    }

    public List<Map<String, Object>>  doSearch(SearchReqDTO reqDTO){
        //记录查询日志
        addSearchLog(reqDTO.getParam(),reqDTO.getUserId());
        return searchService.doSearch(reqDTO);
    }


}
