/*
 * Lombok data holder pairing the std_data section with a tenant id.
 */
package com.galritor.agile.biz.drarenor.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An ESP response body.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EspBody {
  private StdData std_data;
  private String tenantId;
}
