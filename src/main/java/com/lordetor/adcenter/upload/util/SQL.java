/*
 * Tag names under which ContentCore looks up each transfer field in its parameter string; changing
 * a value here changes the tag every caller must send.
 */
package com.lordetor.adcenter.upload.util;

public interface SQL
{
	public static  String  serverhostftp = "server_ftp";
	public static  String  serverportftp = "server_port";
	public static  String  serveruserftp = "serveruserftp";
	public static  String  serverpassftp = "serverpassftp";
	public static  String  srcfile = "src_file";
	public static  String  desc_host = "desc_host";
	public static  String  local_file = "local_file";
	
	
	public static  String timeout = "timeout";                         
 
}
