/*
 * Paging request whose page index and page size default to the first page and twenty rows when the
 * builder leaves them unset.
 */
package com.galritor.agile.framework.meta.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder(buildMethodName = "build", builderClassName = "JaPageReqDTOBuilder")
@AllArgsConstructor
@NoArgsConstructor
public class JaPageReqDTO implements Serializable {

    private static final long serialVersionUID = -2316735520078748496L;

    /**
     * The first page is numbered 1, not 0.
     */
    @ApiModelProperty(value = "当前页", example = "非必传,不传递后端默认第一页")
    @Builder.Default
    private int pageIndex = 1;

    /**
     * Twenty rows per page by default.
     */
    @ApiModelProperty(value = "每页条数", example = "非必传,不传递后端默认每页20条")
    @Builder.Default
    private int pageSize = 20;

}
