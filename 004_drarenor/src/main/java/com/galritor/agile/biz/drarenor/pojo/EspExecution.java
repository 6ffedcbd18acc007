package com.galritor.agile.biz.drarenor.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ESP std_data execution: code "0" is success.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EspExecution {
  private String code;
  private String description;
}
