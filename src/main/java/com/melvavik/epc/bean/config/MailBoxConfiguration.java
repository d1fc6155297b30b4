/*
 * Serializable Lombok data holder with a single string field, activeMQServer, plus builder,
 * getters, setters and both constructors.
 */
package com.melvavik.epc.bean.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MailBoxConfiguration implements Serializable {
    private static final long serialVersionUID = 1406907734607876673L;
    private String activeMQServer;
}
