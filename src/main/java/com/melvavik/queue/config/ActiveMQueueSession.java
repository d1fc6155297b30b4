/*
 * Credentials and an optional client id for opening a pooled connection. A null clientId leaves
 * the connection's own client id untouched.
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
public class ActiveMQueueSession implements Serializable {
	private static final long serialVersionUID = 5402748700182427198L;

	private String username;

	private String password;

	private String clientId;
}
