/*
 * Filter sent to the mailbox when listing system parameters. The test's mailbox returns a row only
 * when the body carries type 1.
 */
package com.melvavik.mailbox.bean.api.request.param;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamRequest implements Serializable {
	private static final long serialVersionUID = 6800604428318735511L;

	private Integer type;
}
