package com.galritor.agile.framework.meta;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 方法多返回值携带类
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class JaReturn2<R1, R2> {


    /**
     * 返回值1
     */
    private R1 r1;

    /**
     * 返回值2
     */
    private R2 r2;

}
