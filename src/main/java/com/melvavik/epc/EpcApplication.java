/*
 * Boots the Spring application with component scanning over the com.melvavik and com.common
 * package trees, Feign clients from com.melvavik.feign, servlet component scanning and discovery
 * registration. The main method starts the context with the banner switched off, logs any startup
 * failure and then rethrows it, so the process still fails.
 */
package com.melvavik.epc;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ServletComponentScan
@EnableConfigurationProperties
@SpringBootApplication
    @ComponentScan(basePackages = {"com.melvavik", "com.common"})
@EnableDiscoveryClient
@EnableFeignClients(basePackages = "com.melvavik.feign")
@Slf4j
public class EpcApplication {

	public static void main(String[] args) throws Exception {
		try {

			SpringApplication app = new SpringApplication(EpcApplication.class);
			app.setBannerMode(Banner.Mode.OFF);
			app.run(args);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}
}
