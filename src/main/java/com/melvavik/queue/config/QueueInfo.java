/*
 * Queue to consume plus its optional group. ConsumerCreator treats a null groupMessage like a
 * blank key and creates unfiltered consumers.
 */
package com.melvavik.queue.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueInfo implements Serializable {
	private static final long serialVersionUID = 7982683712508559886L;

	private String queueName;

	private GroupMessage groupMessage;
}
