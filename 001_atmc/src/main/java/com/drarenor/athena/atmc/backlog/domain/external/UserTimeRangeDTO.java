/*
 * Lombok data holder pairing an untyped date range with a raw collection of user ids.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import java.util.Collection;
import lombok.Data;

@Data
public class UserTimeRangeDTO {
    private Object beginDate;
    private Object endDate;
    private Collection userIds;
}
