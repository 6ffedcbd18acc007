package com.drarenor.athena.atmc.common.bk.parser;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;

import java.util.List;

public interface IParser {

    /**
     * The business keys of the task activity in the event.
     */
    List<ParserBo> parse(TaskEvent event, AuthoredUser user);
}
