package com.talritro.zf.data;

/**
 * 소켓 정보를 담기위한 Class
 */
public class DataSocketInfo {
	
	/** 호스트 주소(ip) */
	public String strIP = "";
	
	/** 호스트 포트 */
	public int nPort = 0;
	
}
