package com.drarenor.athena.atmc.http.restful.xiaohui.impl;

import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;
import org.springframework.stereotype.Service;

@Service
public class SendMessageXhServiceImpl implements SendMessageXhService {

    @Override
    public void send(MessageDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendUrl(MessageUrlDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
