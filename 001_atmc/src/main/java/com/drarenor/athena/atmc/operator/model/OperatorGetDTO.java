/*
 * Read model returned by the get endpoint, pairing the last recorded operation with its
 * modification time.
 */
package com.drarenor.athena.atmc.operator.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OperatorGetDTO {
    private String operation;
    private LocalDateTime lastOperatorTime;
}
