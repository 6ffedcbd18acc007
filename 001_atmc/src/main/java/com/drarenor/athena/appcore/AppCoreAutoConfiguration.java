package com.drarenor.athena.appcore;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Joins the shared application classes (the auth hook, IAM token check, messages, cache) to the
 * application that has them on its class path.
 */
@Configuration
@ComponentScan
public class AppCoreAutoConfiguration {
}
