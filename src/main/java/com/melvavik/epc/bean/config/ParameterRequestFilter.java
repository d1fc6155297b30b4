/*
 * Registers a servlet filter, placed first among ordered filters, that forwards every request and
 * response to the rest of the chain without changing them.
 */
package com.melvavik.epc.bean.config;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Order(1) only sets its position relative to other ordered filters; since the filter changes
 * nothing, its position has no effect on results.
 */
@Component
@Order(1)
@Slf4j
public class ParameterRequestFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // pass every request through unchanged
        chain.doFilter(request, response);
    }
}
