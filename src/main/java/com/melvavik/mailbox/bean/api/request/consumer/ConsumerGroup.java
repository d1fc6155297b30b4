/*
 * One group of a configured queue: a message property key and value to filter on, plus a poolSize
 * of consumers for it, as in the test's region/eu entry.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerGroup implements Serializable {
	private static final long serialVersionUID = 4965455829927055868L;

	private String key;

	private String value;

	private int poolSize;
}
