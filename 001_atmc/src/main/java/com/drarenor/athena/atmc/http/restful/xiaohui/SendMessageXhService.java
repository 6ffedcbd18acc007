/*
 * Contract for pushing either a plain text message or a link card to one target user.
 */
package com.drarenor.athena.atmc.http.restful.xiaohui;

import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;

public interface SendMessageXhService {

    void send(MessageDTO message);

    void sendUrl(MessageUrlDTO message);
}
