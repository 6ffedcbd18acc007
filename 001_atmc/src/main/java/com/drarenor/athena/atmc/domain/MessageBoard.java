/*
 * One comment on a board, with its authoring user and a date kept as text.
 */
package com.drarenor.athena.atmc.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;

@Data
public class MessageBoard {
    private String comment;
    private AuthoredUser commenter;
    private String date;
}
