/*
 * Holds the current record as text or as bytes, with isChar choosing which form the getters expose
 * and the column getters cutting a clipped slice of it.
 */
package com.qualara.ae.rawrecordprovider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;

public class RawRecord {

	private String charRecord;
	private byte[] byteRecord;
	boolean isChar=true;

	CharsetDecoder decoder;

	public RawRecord(CharsetDecoder decoder) {
		this.decoder = decoder;
	}

	public String getCharRecord() {
		return isChar ? charRecord : null;
	}

	public String getCharRecordColumn(int start, int length) {
		String result = null;
		if(isChar && start >= 0) {
			// The slice is clipped at the record end: for "abcdef", start 4 and length 5 give
			// "ef"; a start at or past the end, or a non-positive length, gives null.
			int effLength = Math.min(length, charRecord.length()-start);
			if(effLength > 0) result=charRecord.substring(start, start+effLength);
		}
		return result;
	}

	public byte[] getByteRecord() {
		return isChar ? null : byteRecord;
	}

	public String getByteRecordColumn(int start, int length) throws IOException {
		String result = null;
		if(!isChar && start >= 0) {
			int effLength = Math.min(length, byteRecord.length-start);
			if(effLength > 0) {
				ByteBuffer buffer = ByteBuffer.wrap(byteRecord, start, effLength);
				try {
					result = decoder.decode(buffer).toString();
				} catch(CharacterCodingException e) {
					throw new IOException();
				}
			}
		}
		return result;
	}

	void setStringRecord(String str) {
		this.charRecord = str;
		this.isChar=true;
	}

	/**
	 * Copies into its own array, reallocated only when the length changes, so the caller may reuse
	 * its buffer.
	 */
	void setByteRecord(byte[] record) {
		if((byteRecord == null)||(byteRecord.length != record.length)) {
			byteRecord = new byte[record.length];
		}

		for(int i=0; i < record.length; ++i) this.byteRecord[i] = record[i];

		this.isChar=false;
	}

}
