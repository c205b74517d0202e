/*
 * Holds one update answer: the target version code, the download URL and a forced-update flag.
 */
package com.lorriria.core.update;

public class UpdateBean {
	public int versionCode;
	public String url;
	public boolean isCoerceUpdate;
}
