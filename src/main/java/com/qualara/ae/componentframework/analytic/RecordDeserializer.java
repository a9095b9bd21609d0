/*
 * Decodes one row from a shared big-endian buffer into an Object array, exposed through a single
 * Record whose getters read that array. Each field is a type byte followed by an 8-byte payload.
 * For a string field that payload is a length, and that many bytes are then taken in order from a
 * separate strings buffer. drain must run after each refill to update the values.
 */
package com.qualara.ae.componentframework.analytic;

import com.qualara.ae.componentframework.exception.DeserializeException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * Record deserializer class
 * It converts a big-endian byte buffer filled by the native layer to a set of java objects
 * 
 *
 */
public class RecordDeserializer {
	private Object[] values;
	private FieldType[] fieldTypes = null;
	private Record record = null;
	private ByteBuffer recordBuffer = null;
	private ByteBuffer stringsBuffer = null;
    
	public RecordDeserializer(ByteBuffer recordByteBuffer, FieldType[] types){
		recordBuffer = recordByteBuffer.order(ByteOrder.BIG_ENDIAN);
		fieldTypes = types;
		values = new Object[types.length];
		// The Record reads the values array live, so it shows whatever the last drain produced.
		// Its typed getters cast the stored object, so calling getDoubleValue on a long field
		// throws ClassCastException.
		record = new Record(){
			
			public Double getDoubleValue(int position) {
				return (Double) values[position];
			}
	
			public Long getLongValue(int position) {
				return (Long) values[position];
			}
	
			public String getStringValue(int position) {
				return asString(position);
			}
	
			public String asString(int position) {		
				return values[position] != null ? values[position].toString() : null;
			}
	
			public int getFieldsNumber(){
				return values.length;
			}
		};
	}
	
	public void setStringsByteBuffer(ByteBuffer stringsByteBuffer){
		stringsBuffer = stringsByteBuffer != null ? stringsByteBuffer.order(ByteOrder.BIG_ENDIAN) : null;
	}
	public Record getRecord(){
		return record;
	}
	
	public void drain() throws DeserializeException {
		// Both buffers are rewound so that each drain reads from the start, which means string
		// bytes are consumed strictly in field order.
		recordBuffer.rewind();
		if (stringsBuffer != null) {
			stringsBuffer.rewind();
		}
		for(int i=0; i < fieldTypes.length; i++ ){
			int len;
			byte ft = recordBuffer.get();
			switch( ft){				
			case 0: // missing value
				values[i] = null;
				recordBuffer.position(recordBuffer.position()+8);
				break;
			case 1: // Double
			case 4: // further types stored as doubles
			case 5:
			case 6:
				values[i] = recordBuffer.getDouble();
				break;
			case 2: // Long
				values[i] = recordBuffer.getLong();
				break;
			case 3: // String
				// For example, a string field with length 6 takes the next 6 bytes of the strings
				// buffer. If the last of those bytes is zero it is dropped, leaving 5 bytes to
				// decode.
				len = (int) recordBuffer.getLong();
				byte[] dest = new byte[len];
				stringsBuffer.get(dest,0,len);
				
				try {
					if( len > 0 && dest[len-1] == 0) // string terminator found, decreasing length
						values[i] = new String(dest,0,len-1,"UTF-8");
					else
						values[i] = new String(dest,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new DeserializeException(e);
				}
				break;
			default: // unknown type: no value, and its payload is skipped like a missing one's
				values[i] = null;
				recordBuffer.position(recordBuffer.position()+8);
				break;
			}
		}
	}
	
	public long getStringBuffSizeReq() {
		recordBuffer.rewind();
		// The required strings-buffer size is the long held in the last 8 bytes of the record
		// buffer. It is read by absolute index, so the rewind only resets the position for the
		// next drain.
		return recordBuffer.getLong(recordBuffer.capacity()-8);
	}
	
	public long getStringBufferSize() {
		return stringsBuffer != null ? stringsBuffer.capacity() : 0;
	}
}
