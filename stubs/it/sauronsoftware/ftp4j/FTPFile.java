// Stand-in for ftp4j's FTPFile (it.sauronsoftware.ftp4j), which no registry serves:
// one entry of FTPClient.list, filled from commons-net.
package it.sauronsoftware.ftp4j;

public class FTPFile
{
	private String name;
	private int type;
	private long size;

	FTPFile(org.apache.commons.net.ftp.FTPFile file)
	{
		name = file.getName();
		type = file.getType();
		size = file.getSize();
	}

	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public long getSize() {
		return size;
	}
}
