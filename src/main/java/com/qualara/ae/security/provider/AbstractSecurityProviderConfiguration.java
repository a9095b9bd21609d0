package com.qualara.ae.security.provider;

import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.json.JsonWriter;

import java.io.IOException;
import java.io.StringReader;

/**
 * The abstract base class for all security provider configurations.
 * <p>
 */
public abstract class AbstractSecurityProviderConfiguration implements SecurityProviderConfiguration
{
	private String name;
	private String providerClass;
	
    
    /**
     * Initialize the instance of the security provider configuration.
     */
    abstract protected void init();
    
    /* (non-Javadoc)
	 * @see com.qualara.ae.security.provider.SecurityProviderConfiguration#getName()
	 */
    public String getName(){
    	return name; 
    }
    
    /** 
     * Set the name of the security provider.
     * @param name (in)
     */
    protected void setName(String name){
    	this.name = name; 
    }

    /* (non-Javadoc)
	 * @see com.qualara.ae.security.provider.SecurityProviderConfiguration#getProviderClass()
	 */
    public String getProviderClass() {
        return providerClass;
    }

    protected void setProviderClass (String providerClass) {
        this.providerClass = providerClass;
    }
    /**
     * Constructor that initializes the configuration.
     */
    public AbstractSecurityProviderConfiguration(){
    	init();
    }
    
    /**
     * Write string representation of subclass data to json writer.
     * 
     * @param jw (in) json writer
     * @param compact (in) indicates if compact or readable output is required.
     */
	protected void writeContent(JsonWriter jw, boolean compact){
		jw.field("name", this.getName());
		jw.field("providerClass", this.getProviderClass());
	}
    
	/* (non-Javadoc)
	 * @see com.qualara.ae.security.provider.SecurityProviderConfiguration#toJson(boolean)
	 */
    public String toJson(boolean compact) {
		JsonWriter jw = new JsonWriter(compact);

		jw.openObject();
		writeContent(jw, compact); //Write provider specific content
		jw.closeObject();

		return jw.toString();
    }

	/* (non-Javadoc)
	 * @see com.qualara.ae.security.provider.SecurityProviderConfiguration#fromJson(java.lang.String)
	 */
	public void fromJson(String jsonString) throws IOException {
		JsonDeflater deflater = new JsonDeflater();
		JObject jo = deflater.deflateObject(new StringReader(jsonString));
		fromJObject(jo);
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.security.provider.SecurityProviderConfiguration#fromJObject(com.qualara.json.JObject)
	 */
	public void fromJObject(JObject jo) {
		setName(jo.getString("name"));
        String providerClassValue = jo.getString("providerClass");
		if (providerClassValue != null && providerClassValue.length() > 0) {
			setProviderClass(providerClassValue);
		}
	}
}
