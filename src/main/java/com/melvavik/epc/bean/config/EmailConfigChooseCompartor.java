/*
 * Serializable Lombok data holder that pairs an email config id with an atomic counter and a
 * maximum transaction count.
 */
package com.melvavik.epc.bean.config;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailConfigChooseCompartor implements Serializable {
	private static final long serialVersionUID = 6025933023549223671L;

	private String emailConfigId;

	/**
	 * AtomicInteger lets several threads change the count atomically without extra locking.
	 */
	private AtomicInteger times;

	private int maxTransaction;
}
