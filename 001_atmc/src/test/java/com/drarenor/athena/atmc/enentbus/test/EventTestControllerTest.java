/*
 * Checks that a GET on the event test endpoint for id 7001 posts an ADD TaskEvent on the Guava
 * AsyncEventBus. The test registers itself as a subscriber, makes the HTTP call as ALICE, waits
 * for the event to arrive on another thread, then checks the event's project card and user.
 */
package com.drarenor.athena.atmc.enentbus.test;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** A TaskEvent (ADD) is posted for the PTM project card of the id, by the caller. */
class EventTestControllerTest extends AtmcTestBase {

    @Autowired
    private AsyncEventBus eventBus;

    /**
     * Thread-safe list because the async bus delivers on its executor thread while the test thread
     * polls and reads it.
     */
    private final List<TaskEvent> posted = new CopyOnWriteArrayList<>();

    /**
     * Guava calls this for every TaskEvent posted while the instance is registered, including any
     * posted by other activity in that window.
     */
    @Subscribe
    public void taskEvent(TaskEvent event) {
        posted.add(event);
    }

    @Test
    void theProjectCardIsPostedAsATaskEvent() throws Exception {
        eventBus.register(this);
        try {
            assertThat(call(HttpMethod.GET, "/api/atmc/v1/event/7001/completed", ALICE, null).asText()).isEqualTo("200");
            // The bus is asynchronous, so the HTTP reply can arrive before delivery; await polls
            // until exactly one event is recorded.
            await(() -> posted.size() == 1);
        } finally {
            // Unregistering in finally stops later tests' events from reaching this instance even
            // when the call or the wait fails.
            eventBus.unregister(this);
        }
        TaskEvent event = posted.get(0);
        TaskEventDTO content = (TaskEventDTO) event.getContent();
        assertThat(content.getProjectCardDTO().getId()).isEqualTo(7001L);
        assertThat(content.getProjectCardDTO().getProjectName()).isEqualTo("Purchase PO-001");
        assertThat(event.getOperatorType()).isEqualTo("ADD");
        assertThat(event.getAuthoredUser().getUserId()).isEqualTo("u_alice");
    }
}
