/*
 * Holds the mapper, reducer and finalizer specs, a plan-parameter XML string and two byte arrays,
 * all fixed at construction. getPlanParametersMap parses the XML again on every call and returns a
 * fresh name-to-value map. equals and hashCode cover every field and compare the arrays by
 * content. toString reports only the array lengths, not their bytes.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.helpers.xml.XmlElem;
import com.qualara.ae.helpers.xml.XmlElemSeq;
import com.qualara.ae.helpers.xml.XmlException;
import com.qualara.utilities.path.Path;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ExecDistributedPlanSetting {
	private static final Logger log = Logger.getLogger(ExecDistributedPlanSetting.class);
	private final String mapperSpec;
	private final String reducerSpec;
	private final String finalizerSpec;
	
	private final String planParameters;
	private final byte[] mapperShare;
	private final byte[] mapperInstructions;
	
	/**
	 * The arguments are stored as given, and the byte arrays are held by reference, so a caller
	 * that changes them afterwards also changes this object's equality and hash.
	 */
	public ExecDistributedPlanSetting(String mapperSpec, String reducerSpec, String finalizerSpec,
			String planParameters, byte[] mapperShare, byte[] mapperInstructions) {
		super();
		this.mapperSpec = mapperSpec;
		this.reducerSpec = reducerSpec;
		this.finalizerSpec = finalizerSpec;
		this.planParameters = planParameters;
		this.mapperShare = mapperShare;
		this.mapperInstructions = mapperInstructions;
	}
	
	
	

	public String getMapperSpec() {
		return this.mapperSpec;
	}
	
	public String getReducerSpec() {
		return this.reducerSpec;
	}
	
	public String getFinalizerSpec() {
		return this.finalizerSpec;
	}
	
	public String getPlanParameters() {
		return this.planParameters;
	}
	
	public byte[] getMapperShare() {
		return this.mapperShare;
	}
	
	public byte[] getMapperInstructions() {
		return this.mapperInstructions;
	}
	
	public Map<String,String> getPlanParametersMap() {  // return all plan parameters as a name -> value map
		Map<String,String> map = new HashMap<String, String>();
		// A null parameter string yields an empty map rather than an exception.
		if( this.planParameters==null) return map;
		try {
			StringReader reader = new StringReader(planParameters);
			XmlElem xe = XmlElem.fromReader(reader).asElem();
			XmlElemSeq nodes = xe.findBy(new Path("/Parameters/Parameter"));
			for (XmlElem xmlElem : nodes) {
				String name = xmlElem.getAttr("name");
				String value = xmlElem.getAttr("value");
				// A repeated parameter name keeps the value of the last matching element that is
				// iterated.
				map.put(name, value);
			}
		} catch (XmlException e) {
			if( log.isEnabledFor(Level.ERROR))
				log.error("cannot get the PlanParameters correctly",e);
		}
		return map;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((finalizerSpec == null) ? 0 : finalizerSpec.hashCode());
		// Arrays.hashCode hashes the array contents, which matches the Arrays.equals checks in
		// equals, so equal objects get equal hashes.
		result = prime * result + Arrays.hashCode(mapperInstructions);
		result = prime * result + Arrays.hashCode(mapperShare);
		result = prime * result + ((mapperSpec == null) ? 0 : mapperSpec.hashCode());
		result = prime * result + ((planParameters == null) ? 0 : planParameters.hashCode());
		result = prime * result + ((reducerSpec == null) ? 0 : reducerSpec.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the exact classes are compared, an instance never equals an instance of a
		// subclass, even when every field is the same.
		if (getClass() != obj.getClass())
			return false;
		ExecDistributedPlanSetting other = (ExecDistributedPlanSetting) obj;
		if (finalizerSpec == null) {
			if (other.finalizerSpec != null)
				return false;
		} else if (!finalizerSpec.equals(other.finalizerSpec))
			return false;
		if (!Arrays.equals(mapperInstructions, other.mapperInstructions))
			return false;
		if (!Arrays.equals(mapperShare, other.mapperShare))
			return false;
		if (mapperSpec == null) {
			if (other.mapperSpec != null)
				return false;
		} else if (!mapperSpec.equals(other.mapperSpec))
			return false;
		if (planParameters == null) {
			if (other.planParameters != null)
				return false;
		} else if (!planParameters.equals(other.planParameters))
			return false;
		if (reducerSpec == null) {
			if (other.reducerSpec != null)
				return false;
		} else if (!reducerSpec.equals(other.reducerSpec))
			return false;
		return true;
	}

	@Override
	public String toString() {
		String mapperShareStr = "unknown";
		String mapperInstrStr = "unknown";
		try {
			// Only the lengths are printed, so a 1024-byte share shows as [1024].
			mapperShareStr = (mapperShare==null ? "NULL" : ("["+mapperShare.length+"]"));
			mapperInstrStr = (mapperInstructions==null ? "NULL" : ("["+mapperInstructions.length+"]"));
		} catch( Exception ex) {
			mapperShareStr = ex.getMessage();
			mapperInstrStr = ex.getMessage();
		}
		return "ExecDistributedPlanSetting [mapperSpec=" + mapperSpec + ", reducerSpec=" + reducerSpec
				+ ", finalizerSpec=" + finalizerSpec + ", planParameters=" + planParameters
				+ ", mapperShare=" + mapperShareStr + ", mapperInstructions=" + mapperInstrStr + "]";
	}
	
}
