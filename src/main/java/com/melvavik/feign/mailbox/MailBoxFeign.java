/*
 * Spring Cloud OpenFeign client for the service named "mailbox". Its one call posts a
 * SystemParamRequest as JSON to the parameter-listing path and returns the decoded ResponseMessage
 * together with the HTTP status and headers.
 */
package com.melvavik.feign.mailbox;

import com.melvavik.mailbox.bean.api.request.param.SystemParamRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "mailbox")
public interface MailBoxFeign {

	@PostMapping("/param/listSystemParam")
	ResponseEntity<ResponseMessage> listSystemParam(@RequestBody SystemParamRequest request);
}
