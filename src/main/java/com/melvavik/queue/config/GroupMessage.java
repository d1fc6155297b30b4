/*
 * Key and value of a message property that ConsumerCreator turns into a selector such as region =
 * 'eu'. A blank key means no filter at all.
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
public class GroupMessage implements Serializable {
	private static final long serialVersionUID = 7267523359980633973L;

	private String groupKey;

	private String groupValue;
}
