/*
 * Paging response holding one page of rows plus the total row count, with static factories for
 * filled or empty pages.
 */
package com.galritor.agile.framework.meta.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Schema(name = "JaPageRespDTO", description = "分页响应")
@Setter
@Builder(buildMethodName = "build", builderClassName = "JaPageRespDTOBuilder")
@AllArgsConstructor
@NoArgsConstructor
public class JaPageRespDTO<T> implements Serializable {

    private static final long serialVersionUID = -2601748054389506095L;

    @Schema(name = "分页结果集", description = "分页结果集")
    private List<T> pageList;

    @Schema(name = "总条数", description = "分页结果集")
    private Long count;

    /**
     * Single shared empty page with a raw type; buildEmpty returns a new typed instance on each
     * call.
     */
    public static final JaPageRespDTO EmptyPageRespDTO = new JaPageRespDTO<>(Collections.emptyList(), 0L);

    /**
     * The total count comes first and the page rows second, so build(57L, rows) gives a page of
     * rows from 57 matches in total.
     */
    public static <T> JaPageRespDTO<T> build(Long count, List<T> pageList){
        return JaPageRespDTO.<T>builder().pageList(pageList).count(count).build();
    }

    public static <T> JaPageRespDTO<T> buildEmpty(){
        return new JaPageRespDTO<>(Collections.emptyList(), 0L);
    }

}
