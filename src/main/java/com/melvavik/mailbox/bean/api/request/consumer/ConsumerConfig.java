/*
 * One configured queue: its name, the number of consumers to create for it, and optional groups
 * that each carry their own filter and count. The test binds it from name, pool-size and group
 * entries.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerConfig implements Serializable {
	private static final long serialVersionUID = 7025377634577662338L;

	private String name;

	private int poolSize;

	@Builder.Default
	private List<ConsumerGroup> group = new ArrayList<>();
}
