/*
 * Starts the service. It registers MyBatis mappers from the two dao packages and turns on
 * scheduled jobs. It also runs @Async methods through class-based proxies, so beans without
 * interfaces can be made asynchronous.
 */
package com.drarenor.athena.atmc;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@MapperScan({"com.drarenor.athena.atmc.dao", "com.drarenor.athena.atmc.common.dao"})
@EnableScheduling
@EnableAsync(proxyTargetClass = true)
public class AtmcApplication {

    public static void main(String[] args) {
        SpringApplication.run(AtmcApplication.class, args);
    }
}
