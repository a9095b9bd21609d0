package com.qualara.ae.componentframework.iterators;

import com.qualara.ae.componentframework.analytic.FieldType;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordDeserializer;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.analytic.Releasable;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Iterates records from a native iterator. With a direct buffer, values are decoded in Java per
 * record; otherwise each getter calls native code. The same Record object is returned every time,
 * so its values change with each next().
 */
public class ApplicationOutputIterator implements RecordIterator, Releasable{
	private long nativePtr = 0;
	private volatile boolean isReleased = false;
	private final Object releaseLock = new Object();
	private final FieldType[] fieldsType;
	private volatile boolean hasRecord = false;
	private Record record = null;
	private RecordDeserializer recordDeserializer = null;
	private boolean jvmHasNioSupport = false; 
	private static final Logger log = Logger.getLogger(ApplicationOutputIterator.class);
	
	public ApplicationOutputIterator(long nativeAppIteratorPointer, FieldType[] fieldsType) {
		nativePtr = nativeAppIteratorPointer;
		this.fieldsType = fieldsType;
		
		ByteBuffer recordBuffer = getRecordByteBuffer(FieldType.buildNativeFieldTypes(fieldsType), nativePtr);
		// A null buffer means direct NIO buffers are unavailable. In that case recordDeserializer
		// stays null and the native getter fallback is used.
		jvmHasNioSupport = recordBuffer != null;
		if (jvmHasNioSupport) {
			recordDeserializer = new RecordDeserializer(recordBuffer, fieldsType);
		}else{
			if( log.isEnabledFor(Level.WARN))
				log.warn("Nio Direct ByteBuffer is not supported by this JVM for ad-hoc scoring");
		}
		
		// Fallback getters return null once the iterator is released instead of touching the freed
		// native iterator.
		record = jvmHasNioSupport ? recordDeserializer.getRecord(): new Record() {
			
			
			public Double getDoubleValue(int position) {
				synchronized (releaseLock) {
					if (!isReleased) {
						return ApplicationOutputIterator.this.getDoubleValue(position, nativePtr);
					}else{
						return null;
					}
				}
				
			}
	
			public Long getLongValue(int position) {
				synchronized (releaseLock) {
					if (!isReleased) {
						return ApplicationOutputIterator.this.getLongValue(position, nativePtr);
					}else{
						return null;
					}
				}
			}
	
			public String getStringValue(int position) {
				synchronized (releaseLock) {
					if (!isReleased) {
						return ApplicationOutputIterator.this.getStringValue(position, nativePtr);
					}else{
						return null;
					}
				}
			}
	
			public String asString(int position) {
				Object value = null;
				// Date, time and timestamp fields are read as doubles.
				switch(fieldsType[position]) {
				case DATE:
				case TIME:
				case TIMESTAMP:
				case DOUBLE: value =  getDoubleValue(position);
					break;
				case LONG: value = getLongValue(position);
					break;
				case STRING: value = getStringValue(position);
					break;
				default:
					break;
				}
				return value != null ? value.toString() : null;
			}
	
			public int getFieldsNumber(){
				return fieldsType.length;
			}
		};
	}
	
	/**
	 * Get direct byte buffer from memory shared by native layer and java
	 */
	protected native ByteBuffer getRecordByteBuffer(int[] nativeFieldTypes, long nativePtr);
	
	/**
	 * Fetches at most once until next() consumes the record, so repeated hasNext calls do not skip
	 * records.
	 */
	public boolean hasNext() {
			if (!hasRecord) {
				hasRecord = fetchNext();
			}
			return hasRecord;	
	}

	public Record next() {
			if (!hasRecord && !fetchNext()) {
				throw new NoSuchElementException();
			}
			// Clearing the flag makes the following hasNext fetch a new record.
			hasRecord = false;
			return record;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public void rewind() {
		synchronized (releaseLock) {
			if (!isReleased) {
				rewind(nativePtr);
			}
		}
	}

	@Override
	public void release() {
		synchronized (releaseLock) {
			// The flag is set before the native release, so later calls skip native access.
			isReleased = true;
			release(nativePtr);
		}
	}
	
	/**
	 * Native method to determine if there is a record to be processed
	 * @param nativePtr - pointer to output iterator in native layer 
	 * @return true if iterator has record to be processed
	 */
	private native boolean nextRecord(long nativePtr);
	
	private boolean fetchNext() {
		boolean exists = false;
		synchronized (releaseLock) {
			if (!isReleased) {
				exists = nextRecord(nativePtr);
			}else{
				return false;
			}
		}

		if (exists && jvmHasNioSupport) {
			long strBuffSize = recordDeserializer.getStringBuffSizeReq();
			long strByteBuffSize = recordDeserializer.getStringBufferSize();
			// Only ask the native side for a new strings buffer when the current one is smaller
			// than this record needs; otherwise the existing one is reused.
			if ( strBuffSize > strByteBuffSize) {				
				synchronized (releaseLock) {
					if (!isReleased) {
						recordDeserializer.setStringsByteBuffer(completeRecord(nativePtr));
					}else{
						return false;
					}
				}			
			} 
			// Decoding must come after the strings buffer update, since string fields read from
			// it.
			recordDeserializer.drain();
		}
		
		return exists;
	}
	
	/**
	 * Get string values from native memory
	 */
	private native ByteBuffer completeRecord(long nativePtr);
	
	/**
	 * Notify native iterator that java iterator has been rewound
	 */
	private native void rewind(long nativePtr);
	
	
	/**
	 * Get double from native code 
	 * @param position - the number of double  value
	 * @return value at the position
	 */
	private native Double getDoubleValue(int position, long nativePtr);
	
	
	/**
	 * Get long value from native code
	 * @param position - the number of long value
	 * @return value at the position
	 */
	private native Long getLongValue(int position, long nativePtr);
	
	
	/**
	 * Get string value from native code
	 * @param position - the number of string value
	 * @return value at the position
	 */
	private native String getStringValue(int position, long nativePtr);

	private native void release(long nativePtr);
}
