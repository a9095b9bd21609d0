/*
 * A serializable request to a worker for length bytes from offset of a file of an execution, with
 * the user and the compression type, answered by a stream of responses. send writes the request
 * once and then reads responses until one is not a FILECHUNK, passing each one, the last included,
 * to the callback. ContentResponse always carries FILECHUNK and ContentFailedResponse always
 * FAILED, with the worker's code, sub-code, message and explanation.
 */
package com.qualara.executionshellprotocol.job;

import com.qualara.ae.security.User;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.message.impl.SocketIO;
import com.qualara.utilities.path.Path;

import java.io.Serializable;

/**
 * Asks a worker for a range of a file, decompressed: the worker answers with chunks, then with how
 * the reading ended.
 */
public class GetFileContent implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ResponseType {
		FAILED, COMPLETED, CANCELED, FILECHUNK
	}

	private final User user;
	private final String executionId;
	private final String path;
	private final String compressType;
	private final long offset;
	private final long length;

	public GetFileContent(User user, String executionId, Path path, String compressType, long offset, long length) {
		this.user = user;
		this.executionId = executionId;
		// The path is kept as its URI text, and getPath builds a new Path from it on each call.
		this.path = path.asUri();
		this.compressType = compressType;
		this.offset = offset;
		this.length = length;
	}

	public User getUser() {
		return user;
	}

	public String getExecutionId() {
		return executionId;
	}

	public Path getPath() {
		return new Path(path);
	}

	public String getCompressType() {
		return compressType;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	/** Sends the request and hands each answer to onReply, up to the one that ends the reading. */
	public void send(SocketIO io, Function1Unit<FileContentResponse> onReply) {
		io.send(this);
		FileContentResponse resp;
		// The loop ends on FAILED, COMPLETED or CANCELED; every chunk before it reaches onReply in
		// the order received, so three chunks then COMPLETED give four calls.
		do {
			// A response that is not a FileContentResponse makes the cast throw ClassCastException
			// and ends the loop.
			resp = (FileContentResponse) io.receive();
			onReply.apply(resp);
		} while (resp.getResponseType() == ResponseType.FILECHUNK);
	}

	/** One answer of the worker. */
	public static class FileContentResponse implements Serializable {

		private static final long serialVersionUID = 1L;

		private final ResponseType responseType;

		public FileContentResponse(ResponseType responseType) {
			this.responseType = responseType;
		}

		public ResponseType getResponseType() {
			return responseType;
		}
	}

	/** A chunk of the content. */
	public static class ContentResponse extends FileContentResponse {

		private static final long serialVersionUID = 1L;

		private final byte[] fileChunk;

		public ContentResponse(byte[] fileChunk) {
			// The type is fixed here, so a chunk always keeps the loop in send going.
			super(ResponseType.FILECHUNK);
			this.fileChunk = fileChunk;
		}

		public byte[] getFileChunk() {
			return fileChunk;
		}
	}

	/** The reading failed: the worker's message. */
	public static class ContentFailedResponse extends FileContentResponse {

		private static final long serialVersionUID = 1L;

		private final String code;
		private final String subCode;
		private final String message;
		private final String explain;

		public ContentFailedResponse(String code, String subCode, String message, String explain) {
			super(ResponseType.FAILED);
			this.code = code;
			this.subCode = subCode;
			this.message = message;
			this.explain = explain;
		}

		public String getCode() {
			return code;
		}

		public String getSubCode() {
			return subCode;
		}

		public String getMessage() {
			return message;
		}

		public String getExplain() {
			return explain;
		}
	}
}
