package com.drarenor.athena.atmc.common.bk.parser;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import org.springframework.stereotype.Service;

@Service
public class TaskBkParser implements IParser {

    @Override
    public Object parse(TaskEvent arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
