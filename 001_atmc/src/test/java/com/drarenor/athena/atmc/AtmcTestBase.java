package com.drarenor.athena.atmc;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.stubs.RemoteHosts;
import com.drarenor.athena.stubs.Stubs;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * The one Spring context every test shares, with the stand-ins started in-process first, on the database
 * {@code atmc_test}. The ports and the database can be moved with -Dstubs.mongoPort, -Dstubs.hostsPort and
 * -Dtest.db, so that two test runs on one machine keep apart.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AtmcTestBase {

    /** Tokens of the IAM stand-in's seed users. */
    protected static final String ALICE = "tok-alice";
    protected static final String BOB = "tok-bob";

    static {
        Stubs.start();
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected Scheduler quartz;

    @Autowired
    private ScheduledAnnotationBeanPostProcessor scheduledTasks;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @DynamicPropertySource
    static void stubsAndDatabase(DynamicPropertyRegistry registry) {
        String db = System.getProperty("test.db", "atmc_test");
        registry.add("spring.datasource.url",
                () -> "jdbc:mariadb://127.0.0.1:3306/" + db + "?createDatabaseIfNotExist=true&allowMultiQueries=true");
        registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + Stubs.MONGO_PORT + "/atmc");
        registry.add("spring.data.mongodb-api-log.uri", () -> "mongodb://127.0.0.1:" + Stubs.MONGO_PORT + "/api_log");
        registry.add("athena.env.hostsUri", () -> "http://127.0.0.1:" + RemoteHosts.PORT);
    }

    /** Calls the program as the user of the token (none when null); the whole answer body. */
    protected JsonNode call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("token", token);
        }
        return rest.exchange(path, method, new HttpEntity<>(body, headers), JsonNode.class).getBody();
    }

    /** GET as the user of the token: the {@code response} of the answer. */
    protected JsonNode get(String path, String token) {
        return call(HttpMethod.GET, path, token, null).path("response");
    }

    /** POST as the user of the token: the {@code response} of the answer. */
    protected JsonNode post(String path, String token, Object body) {
        return call(HttpMethod.POST, path, token, body).path("response");
    }

    /** A new id, as the program makes them. */
    protected static long id() {
        return SnowflakeIdWorker.getInstance().newId();
    }

    /** Inserts a row of the tenant under a new id, and returns the id. */
    protected long tenantRow(String tenant, String table, Object... columnsAndValues) {
        long id = id();
        Object[] all = new Object[columnsAndValues.length + 4];
        all[0] = "id";
        all[1] = id;
        all[2] = "tenant_id";
        all[3] = tenant;
        System.arraycopy(columnsAndValues, 0, all, 4, columnsAndValues.length);
        insert(table, all);
        return id;
    }

    /**
     * A flow-engine project of the tenant (task code P1, serial number SN-&lt;task id&gt;) whose process has
     * activity A1 (define D1) with one step and an open workitem of the performer.
     */
    protected Flow flow(String tenant, String performer) {
        return flow(tenant, performer, null);
    }

    /** The flow above under the given process serial number (null: SN-&lt;task id&gt;). */
    protected Flow flow(String tenant, String performer, String serialNumber) {
        Flow f = new Flow();
        f.taskId = id();
        f.serialNumber = serialNumber == null ? "SN-" + f.taskId : serialNumber;
        insert("task", "id", f.taskId, "tenant_id", tenant, "tm_task_id", "P1", "name", "Project", "person_in_charge", performer,
                "process_serial_number", f.serialNumber);
        f.processId = tenantRow(tenant, "bpm_process", "task_id", f.taskId, "process_serial_number", f.serialNumber, "data", "{\"p\":1}");
        f.defineId = tenantRow(tenant, "activity_define", "task_id", f.taskId, "tm_task_id", "P1", "tm_activity_id", "A1",
                "tm_activity_name", "Audit");
        f.activityId = tenantRow(tenant, "bpm_activity", "task_id", f.taskId, "bpm_process_id", f.processId, "process_serial_number",
                f.serialNumber, "activity_id", "A1", "activity_define_id", f.defineId, "bpmn_type", "Audit", "data", "{\"k\":1}",
                "create_time", "2024-01-01");
        f.stepId = tenantRow(tenant, "bpm_activity_step", "activity_id", f.activityId, "bpm_activity_id", "A1", "data", "{\"s\":1}",
                "create_time", "2024-01-01");
        f.workitemId = tenantRow(tenant, "bpm_activity_workitem", "activity_step_id", f.stepId, "workitem_id", "W-1",
                "performer_id", performer, "create_time", "2024-01-02");
        return f;
    }

    /** The sql ids of a flow. */
    protected static class Flow {
        public long taskId;
        public String serialNumber;
        public long processId;
        public long defineId;
        public long activityId;
        public long stepId;
        public long workitemId;
    }

    /** Inserts a row: column names and values alternate. */
    protected void insert(String table, Object... columnsAndValues) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add((String) columnsAndValues[i]);
            values.add(columnsAndValues[i + 1]);
        }
        jdbc.update("insert into " + table + " (" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }

    /** Runs the {@code @Scheduled} method of that name once, as the Spring scheduler runs it (its registered task). */
    protected void runScheduled(String method) {
        scheduledTasks.getScheduledTasks().stream().map(task -> task.getTask().getRunnable())
                .filter(task -> task instanceof ScheduledMethodRunnable && ((ScheduledMethodRunnable) task).getMethod().getName().equals(method))
                .findFirst().orElseThrow(() -> new AssertionError("no scheduled " + method)).run();
    }

    /** Fires the Quartz job that the program scheduled under the key now (its stored job and data), and waits until it ran. */
    protected void fireJob(JobKey key) throws Exception {
        await(() -> quartz.checkExists(key));
        CountDownLatch ran = new CountDownLatch(1);
        String name = "ran-" + id();
        quartz.getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException error) {
                ran.countDown();
            }
        }, KeyMatcher.keyEquals(key));
        try {
            quartz.triggerJob(key);
            await(() -> ran.getCount() == 0);
        } finally {
            quartz.getListenerManager().removeJobListener(name);
        }
    }

    /** Polls the condition for up to 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
        }
    }

    /**
     * Publishes the message until the condition holds, for up to 30 s: the test runs of other databases listen to
     * the same queues of this RabbitMQ, and one of them may take a delivery.
     */
    protected void publishUntil(String exchange, String routingKey, String message, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            rabbitTemplate.convertAndSend(exchange, routingKey, message);
            for (long next = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < next; Thread.sleep(100)) {
                if (condition.call()) {
                    return;
                }
            }
        }
        throw new AssertionError("condition not met in 30 s");
    }

    /** Records the calls the program makes to the remote hosts while open: path and JSON body. */
    protected class HostCalls implements AutoCloseable {
        private final List<Map.Entry<String, JsonNode>> calls = new CopyOnWriteArrayList<>();

        public HostCalls() {
            synchronized (OPEN_RECORDERS) {
                if (!restTemplate.getInterceptors().contains(RECORDER)) {
                    // installed once: changing the list later would race with the requests that walk it
                    List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(restTemplate.getInterceptors());
                    interceptors.add(RECORDER);
                    restTemplate.setInterceptors(interceptors);
                }
            }
            OPEN_RECORDERS.add(this);
        }

        private void record(HttpRequest request, byte[] body) throws IOException {
            calls.add(Map.entry(request.getURI().getPath(), new ObjectMapper().readTree(body.length == 0 ? "{}".getBytes() : body)));
        }

        /** The bodies of the calls whose path ends with the text. */
        public List<JsonNode> to(String pathEnd) {
            return calls.stream().filter(call -> call.getKey().endsWith(pathEnd)).map(Map.Entry::getValue).collect(Collectors.toList());
        }

        @Override
        public void close() {
            OPEN_RECORDERS.remove(this);
        }
    }

    private static final List<HostCalls> OPEN_RECORDERS = new CopyOnWriteArrayList<>();

    private static final ClientHttpRequestInterceptor RECORDER = (request, body, execution) -> {
        for (HostCalls calls : OPEN_RECORDERS) {
            calls.record(request, body);
        }
        return execution.execute(request, body);
    };
}
