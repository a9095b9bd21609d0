/*
 * Builds an HTTP POST that carries either a raw byte body or named text fields sent as multipart
 * form data. Each constructor sets one of the two and leaves the other null, and makeMethod picks
 * the entity by which one is set.
 */
package com.qualara.ae.client.remote;

import com.qualara.utilities.functional.Tuple2;

import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * POST of a body, or of named text parts as multipart/form-data.
 */
public class Post extends RestRequest {
	private final byte[] body;
	private final List<Tuple2<String, String>> parts;

	public Post(String path, Map<String, String> headers, byte[] body) {
		super(path, headers);
		this.body = body;
		// A null parts list is what makes makeMethod send the byte body.
		this.parts = null;
	}

	public Post(String path, Map<String, String> headers, List<Tuple2<String, String>> parts) {
		super(path, headers);
		this.body = null;
		this.parts = parts;
	}

	@Override
	protected HttpMethodBase makeMethod(String url) {
		PostMethod post = new PostMethod(url);
		if (parts != null) {
			Part[] p = new Part[parts.size()];
			for (int i = 0; i < p.length; i++) {
				// Each tuple is (name, value), sent as a UTF-8 text part in list order.
				p[i] = new StringPart(parts.get(i)._1(), parts.get(i)._2(), "UTF-8");
			}
			post.setRequestEntity(new MultipartRequestEntity(p, post.getParams()));
		} else {
			// The bytes are sent exactly as given.
			post.setRequestEntity(new ByteArrayRequestEntity(body));
		}
		return post;
	}
}
