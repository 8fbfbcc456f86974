/*
 * Serializable holder with public code, message, text content and raw byte payload.
 */
package cn.pp.creditpayment.global;

import java.io.Serializable;

public class ResponseData implements Serializable {
		
	public String code; 
	public String message; 
	public String content;
	public byte[] byteData;
}
