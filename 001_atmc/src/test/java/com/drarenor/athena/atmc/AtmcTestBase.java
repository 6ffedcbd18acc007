package com.drarenor.athena.atmc;

import com.drarenor.athena.stubs.Stubs;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/** The one Spring context every test shares, with the stand-ins started in-process first. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/atmc_test?createDatabaseIfNotExist=true&allowMultiQueries=true")
public abstract class AtmcTestBase {

    static {
        Stubs.start();
    }

    @Autowired
    protected TestRestTemplate rest;
}
