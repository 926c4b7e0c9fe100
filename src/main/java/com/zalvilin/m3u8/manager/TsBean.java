/*
 * Describes one playlist segment; two beans are equal only when both have the same non-null tsUrl.
 */
package com.zalvilin.m3u8.manager;

public class TsBean {
	
	public int duration;
	public long beginTime;
	public String tsUrl;
	public String source;

	@Override
	public boolean equals(Object o) {
		if (tsUrl == null) {
			return false;
		}

		if (o instanceof TsBean && tsUrl != null) {

			return tsUrl.equals(((TsBean) o).tsUrl);

		}
		return false;
	}

}
