// Stand-in for ftp4j's FTPConnector (it.sauronsoftware.ftp4j), which no registry serves:
// holds the connection timeout that FTPClient.connect uses.
package it.sauronsoftware.ftp4j;

public class FTPConnector
{
	int connectionTimeout = 0;

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
