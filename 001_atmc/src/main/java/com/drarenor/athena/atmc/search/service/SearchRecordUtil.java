/*
 * Static helpers for search history. They normalize a search term so that its words are separated
 * by single spaces, and they fall back to default paging values when none or invalid ones are
 * given.
 */
package com.drarenor.athena.atmc.search.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 搜索历史记录模块工具
 */
public abstract class SearchRecordUtil {

    public static final String SPLIT_CHAR = " ";
    public static final int DEFAULT_PAGE_NUM = 1;
    /**
     * Defaults used when a page number or size is null or below 1.
     */
    public static final int DEFAULT_PAGE_SIZE = 6;

    private SearchRecordUtil() { }

    /**
     * 截断方式规范化搜索词语  去除多余空格
     * @param term
     * @return
     */
    public static String regularTerm(String term) {
        if(StringUtils.isBlank(term)) {
            return "";
        }else {
            return StringUtils.join(splitTerm(term), SPLIT_CHAR);
        }
    }

    /**
     * 按空格截断 去除多余空格
     * @param term 待截断关键字
     * @return 关键字list
     */
    public static List<String> splitTerm(String term) {
        // Tabs, newlines and carriage returns become spaces first, so splitting on SPLIT_CHAR
        // alone also breaks on them. term must not be null here, because replace is called on it
        // before any check.
        term = term.replace("\n", " ")
                .replace("\t", " ")
                .replace("\r", " ")
                .replace("\\s", " ");
        if(StringUtils.isBlank(term)) {
            return Lists.newArrayList();
        }else {
            // StringUtils.split treats a run of spaces as one separator and yields no empty
            // pieces. So "  foo \t bar\n" gives [foo, bar], and regularTerm joins that back as
            // "foo bar".
            return Arrays.stream(StringUtils.split(term.trim(), SPLIT_CHAR))
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
        }
    }

    /**
     * list字符串以空格为分隔符 合并 为关键字 去除多余空格
     * @param terms 关键字list
     * @return 拼接后字符串
     */
    public static String joinTerm(List<String> terms) {
        if(CollectionUtils.isEmpty(terms)) {
            return "";
        }else {
            return StringUtils.join(terms.stream()
                    .filter(StringUtils::isNotBlank)
                    .map(term -> term.trim())
                    .collect(Collectors.toList()), SPLIT_CHAR);
        }
    }

    /**
     * 规范分页参数 初始化
     * @param pageNum
     * @return
     */
    public static Integer regularPageNum(Integer pageNum){
        // Example: null, 0 and -3 all become 1, while 4 stays 4; regularPageSize works the same
        // way with 6.
        return pageNum != null && pageNum > 0 ? pageNum : DEFAULT_PAGE_NUM;
    }

    /**
     * 规范分页参数 初始化
     * @param pageSize
     * @return
     */
    public static Integer regularPageSize(Integer pageSize){
        return pageSize != null && pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
    }

}
