/*
 * Serializable bundle of FTP connection details and a target path, sent by value over RMI to the
 * gateway. The gateway reads its host, port, credentials and remote path to start downloads, list
 * files or delete a remote entry. It also defines the integer status codes that session status
 * queries return.
 */
package talnovan.core;

import java.io.Serializable;

public class FTPServerStruct implements Serializable
{
	/**
	 * Both ends of the RMI call must use the same value, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1263903855615589020L;
	
	// Khong ton tai file nao voi so session id nay
	public static final int STATUS_NOT_EXIST = -1; 
	// Do bi huy khi chua bat dau download
	public static final int STATUS_NONE = 0;
	// Dang truyen file
	public static final int STATUS_TRANSFERING = 1;
	// Da hoan thanh viec truyen file
	public static final int STATUS_COMPLETED = 2;
	// Bi huy truoc khi chuyen het file
	public static final int STATUS_NOT_COMPLETED = 3;
	
	private String ip = null;
	private int port = 21;
	private String username = null;
	private String password = null;
	private String remote_file = null;
	private int    mediafileparser_port  = 2101;
	private String mediafileparser_servicename = "elc_mediafileparser";
	/**
	 * The gateway reads this field directly and forwards it unchanged to the client agent's
	 * download call; it defaults to false.
	 */
	public boolean remove_after_download = false;
	
	/**
	 * Sets only the five connection fields; the media-parser settings keep 2101 and
	 * elc_mediafileparser until setMediaFileParserInfo is called.
	 */
	public FTPServerStruct(String ip, int port, String username, String password, String remote_file) 
	{
		this.ip = ip;
		this.port = port;
		this.username = username;
		this.password = password;
		this.remote_file = remote_file;
	}
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getRemote_file() {
		return remote_file;
	}
	public void setRemote_file(String remote_file) {
		this.remote_file = remote_file;
	}
	public void setMediaFileParserInfo(int port, String servicename)
	{
		mediafileparser_port = port;
		mediafileparser_servicename = servicename;
	}
	public int getMediafileparser_port() {
		return mediafileparser_port;
	}
	public String getMediafileparser_servicename() {
		return mediafileparser_servicename;
	}
}
