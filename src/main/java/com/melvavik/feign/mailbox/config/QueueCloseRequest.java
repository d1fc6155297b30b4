/*
 * Names the queue whose consumers should be closed. MQConsumerManagerHandler parses it from a
 * message's JSON text with Gson, and Lombok generates the accessors, builder and constructors.
 */
package com.melvavik.feign.mailbox.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueCloseRequest implements Serializable {
	private static final long serialVersionUID = 2410813238213486262L;

	private String queueName;
}
