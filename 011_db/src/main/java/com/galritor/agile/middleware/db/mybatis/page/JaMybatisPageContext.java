package com.galritor.agile.middleware.db.mybatis.page;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Held per thread in JaMybatisPage.PageThreadLocal; isCount true turns the query into a count and
 * fills count.
 */
@Builder
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class JaMybatisPageContext {

    // 数据查询 分页 每页条数
    private Integer pageSize;

    // 数据查询 分页 页码
    private Integer pageIndex;

    // 是否 执行总数查询
    private Boolean isCount;

    // 总条数
    private Long count;

}
