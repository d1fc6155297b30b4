/*
 * Envelope of mailbox and consumer-endpoint answers. Because data is untyped, a JSON array in it
 * decodes into generic lists and maps rather than typed rows.
 */
package com.melvavik.mailbox.bean.api.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResponseMessage implements Serializable {
	private static final long serialVersionUID = 7949115231641475922L;

	private Object data;
}
