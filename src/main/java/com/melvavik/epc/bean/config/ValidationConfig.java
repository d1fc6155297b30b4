/*
 * Registers a MethodValidationPostProcessor bean, which makes Spring enforce Bean Validation
 * constraints on the method parameters and return values of beans annotated with @Validated.
 */
package com.melvavik.epc.bean.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

@Configuration
public class ValidationConfig {
	// enable the method parameter valid need to add this bean
	@Bean
	public MethodValidationPostProcessor methodValidationPostProcessor() {
		return new MethodValidationPostProcessor();
	}
}
