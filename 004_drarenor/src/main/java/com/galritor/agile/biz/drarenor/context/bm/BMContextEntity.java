/*
 * Lombok data holder for the BM context's industry tag.
 */
package com.galritor.agile.biz.drarenor.context.bm;

import lombok.Data;

@Data
public class BMContextEntity {
    private String industryTag;
}
