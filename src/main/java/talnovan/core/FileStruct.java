/*
 * Serializable entry of a remote folder listing, sent over RMI. Size is in bytes, and the tests
 * expect type 0 for a file and 1 for a folder.
 */
package talnovan.core;

import java.io.Serializable;

public class FileStruct implements Serializable
{
	private static final long serialVersionUID = 4827316650193472215L;
	
	private String name = null;
	private int type = 0;
	private long size = 0;
	
	public FileStruct(String name, int type, long size) 
	{
		this.name = name;
		this.type = type;
		this.size = size;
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
