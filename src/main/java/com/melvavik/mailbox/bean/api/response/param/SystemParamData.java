/*
 * One system parameter row as the mailbox returns it. Every field is a reference type and may be
 * null; the test expects loaded parameters keyed by id.
 */
package com.melvavik.mailbox.bean.api.response.param;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamData implements Serializable {
	private static final long serialVersionUID = 1560224930623757069L;

	private Integer id;

	private Integer type;

	private String name;

	private String value;
}
