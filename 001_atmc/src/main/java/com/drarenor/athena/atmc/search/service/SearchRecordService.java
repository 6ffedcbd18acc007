package com.drarenor.athena.atmc.search.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.search.dto.SearchRecordDTO;

import java.util.List;

/**
 * 搜索记录表 服务类
 */
public interface SearchRecordService {

    /**
     * 插入搜索记录
     * @param user
     * @param type
     * @param term
     * @return
     */
    SearchRecordDTO insertOrUpdate(AuthoredUser user, String type, String term);

    /**
     * 插入搜索记录
     * @param user
     * @param searchRecord
     * @return
     */
    SearchRecordDTO insertOrUpdate(AuthoredUser user, SearchRecordDTO searchRecord);

    /**
     * 逻辑删除
     * @param user
     * @param id 搜索记录表id
     * @return
     */
    Integer deleteById(AuthoredUser user, Long id);

    /**
     * 逻辑删除
     * @param user
     * @param type 搜索记录类型
     * @return
     */
    Integer deleteByType(AuthoredUser user, String type);

    /**
     * 根据搜索类型获取搜索记录 分页
     * @param user
     * @param type 搜索记录类型
     * @param pageNum
     * @param pageSize
     * @return
     */
    List<SearchRecordDTO> selectByType(AuthoredUser user, String type, Integer pageNum, Integer pageSize);

}
