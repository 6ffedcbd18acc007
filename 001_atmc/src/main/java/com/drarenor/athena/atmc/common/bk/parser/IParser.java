package com.drarenor.athena.atmc.common.bk.parser;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;

public interface IParser {

    Object parse(TaskEvent arg0, AuthoredUser arg1);
}
