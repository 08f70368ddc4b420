/*
 * Manual driver that builds a sample transfer parameter string, connects to the gateway registered
 * as elc_ftpgateway on localhost port 2099, and requests one download.
 */
package com.lordetor.adcenter.upload.util;

import java.rmi.RemoteException;

public class TestUpLoad {

	public static void main(String[] args)
	{
		
	// The tag names must match the SQL constants, and the port and timeout values must parse as
	// integers, or download throws before contacting the gateway.
	String xmlparamter =
		"<transfer>\r\n" +
		"<server_ftp>localhost</server_ftp>\r\n" +
		"<server_port>21</server_port>\r\n" +
				
		"<serveruserftp>adcenter</serveruserftp>\r\n" +
		"<serverpassftp>PASSWORD_PLACEHOLDER</serverpassftp>\r\n" +
				
		"<src_file>Src\\abc.mp4</src_file>\r\n" +
		"<desc_host>localhost</desc_host>\r\n" +
		"<local_file>c:\\tmp\\Des\\abc1.mp4</local_file>\r\n" +
		"<timeout>10</timeout>\r\n" +				
		"</transfer>\r\n";
				
		
	String hostname_rmi = "localhost";
	int port_rmi = 2099;
	String ServiceName = "elc_ftpgateway";	
	
	ContentCore content = new ContentCore(hostname_rmi, port_rmi, ServiceName );

	try {
	content.download(xmlparamter);
	} catch (RemoteException e) {
		e.printStackTrace();
		e.printStackTrace();
	}	
	              
	}
}
