package com.velvitor.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A fetched URL: the reply's content type without parameters, and its body, a String for text
 * types (decoded with the reply's charset, UTF-8 where none is given), else the bytes.
 */
public class WebFile {
	private String mimeType;
	private Object content;

	public WebFile(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		String[] type = String.valueOf(connection.getContentType()).split(";");
		String charset = "UTF-8";
		for (String parameter : type) {
			if (parameter.trim().toLowerCase().startsWith("charset=")) charset = parameter.trim().substring(8);
		}
		mimeType = type[0].trim();
		try (InputStream in = connection.getInputStream()) {
			byte[] body = in.readAllBytes();
			content = mimeType.startsWith("text/") ? new String(body, charset) : body;
		}
	}

	public String getMIMEType() {
		return mimeType;
	}

	public Object getContent() {
		return content;
	}
}
