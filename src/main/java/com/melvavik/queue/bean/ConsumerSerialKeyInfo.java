/*
 * Identity of one running consumer: its queue, group key and value, and the random UUID serial key
 * that ConsumerCreator assigns. closeSpecificConsumer matches on the serial key alone.
 */
package com.melvavik.queue.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerSerialKeyInfo implements Serializable {
	private static final long serialVersionUID = 5675996353778408444L;

	private String queueName;

	private String groupKey;

	private String groupValue;

	private String serialKey;
}
