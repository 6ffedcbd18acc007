/*
 * Lombok data holder for an ESP std_data section: its execution result plus a free-form parameter
 * map.
 */
package com.galritor.agile.biz.drarenor.pojo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StdData {
  private EspExecution execution;
  private Map<String, Object> parameter;
}
