package com.ibm.csi.types;

/**
 * Stand-in for what the Notes client puts into the workbench selection for a selected document:
 * its Notes URL, notes://&lt;URL-encoded server&gt;/&lt;replica ID&gt;/&lt;view&gt;/&lt;UNID&gt;.
 */
public class DocumentSummary {
	private final String url;

	public DocumentSummary(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
