/*
 * Builds six named MongoTemplate beans, each on its own MongoClient with retryable writes turned
 * off. Five connect through spring.data.mongodb.uri and differ only in database: the configured
 * business database, the demo data database, "atmc_devops", "atmc_bk" and the configured history
 * database. apiLogMongoTemplate uses the separate api-log URI and database. Each client created is
 * recorded in a shared list so destroy can close all of them when the Spring context shuts down.
 */
package com.drarenor.athena.atmc.config;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.internal.MongoClientImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.DisposableBean;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
public class MongoTemplateConfig implements DisposableBean {

    /**
     * Receives every client the bean methods create; destroy walks this list to release their
     * connections.
     */
    private final List<MongoClient> clients = new CopyOnWriteArrayList<>();

    @Value("${spring.data.mongodb.uri}")
    private String uriBiz;
    @Value("${spring.data.mongodb.database}")
    private String databaseBiz;

    @Value("${spring.data.mongodb-api-log.uri}")
    private String uriLog;
    @Value("${spring.data.mongodb-api-log.database}")
    private String databaseLog;
    
    @Value("${spring.data.mongodb.demoDataDatabase}")
    private String demoDataDatabase;

    @Value("${spring.data.mongodb.atmcHistoryData}")
    private String atmcHistoryData;

    /**
     * Default-named business template. retryWrites(false) is set before the connection string is
     * applied, so a retryWrites option written in the URI takes precedence over it.
     */
    @Bean("mongoTemplate")
    public MongoTemplate mongoTemplate() {
			MongoClient client = new MongoClientImpl(
							MongoClientSettings.builder()
								.retryWrites(false)
								.applyConnectionString(new ConnectionString(uriBiz))
								.build(),
							null);
			clients.add(client);
			return new MongoTemplate(client, databaseBiz);
    }

    /**
     * Same server as mongoTemplate, but bound to the demo data database.
     */
    @Bean("demoDataDatabaseMongoTemplate")
    public MongoTemplate demoDataDatabaseMongoTemplate() {
			MongoClient client = new MongoClientImpl(
							MongoClientSettings.builder()
								.retryWrites(false)
								.applyConnectionString(new ConnectionString(uriBiz))
								.build(),
							null);
        clients.add(client);
        return new MongoTemplate(client, demoDataDatabase);
    }

    /**
     * ConditionalOnMissingBean lets another bean with this name take its place. The database name
     * "atmc_devops" is fixed here, not read from a property.
     */
    @Bean("atmcDevopsMongoTemplate")
    @ConditionalOnMissingBean( name = "atmcDevopsMongoTemplate")
    public MongoTemplate atmcDevopsMongoTemplate() {
        MongoClient client = new MongoClientImpl(
            MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriBiz))
                .build(),
            null);
        clients.add(client);
        return new MongoTemplate(client, "atmc_devops");
    }

    /**
     * Also fixed by name, to "atmc_bk", on the business URI.
     */
    @Bean("atmcBkDatabaseMongoTemplate")
    @ConditionalOnMissingBean( name = "atmcBkDatabaseMongoTemplate")
    public MongoTemplate atmcBkDatabaseMongoTemplate() {
        MongoClient client = new MongoClientImpl(
            MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriBiz))
                .build(),
            null);
        clients.add(client);
        return new MongoTemplate(client, "atmc_bk");
    }

    /**
     * The database name comes from a property, but the connection still uses the business URI.
     */
    @Bean("atmcHistoryDataMongoTemplate")
    @ConditionalOnMissingBean( name = "atmcHistoryDataMongoTemplate")
    public MongoTemplate atmcHistoryDataMongoTemplate() {
        MongoClient client = new MongoClientImpl(
            MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriBiz))
                .build(),
            null);
        clients.add(client);
        return new MongoTemplate(client, atmcHistoryData);
    }

    /**
     * The only template built on the api-log URI and database.
     */
    @Bean("apiLogMongoTemplate")
    @ConditionalOnMissingBean( name = "apiLogMongoTemplate" )
    public MongoTemplate apiLogMongoTemplate() {
        MongoClient client = new MongoClientImpl(
            MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriLog))
                .build(),
            null);
        clients.add(client);
        return new MongoTemplate(client, databaseLog);
    }

    /**
     * Closes each client and then empties the list, so a second call has nothing left to close.
     */
    @Override
    public void destroy() {
        for (MongoClient client : clients) {
            client.close();
        }
        clients.clear();
    }

}
