/*
 * Code is a composite program unit: an ordered list of member Code segments plus shared metadata
 * (shell name, input and output data models, data source, stream name, runtime info). Segments are
 * normally appended through add, which passes the shell name along and tries to merge the new
 * segment into the last member via assimilate. When no merge happens, add fills the segment's
 * missing models and data source from its predecessor before appending it. copy creates its
 * instance through build. dump and toString write the whole tree as JSON through writeRuntimeInfo
 * and writeMembers.
 */
package com.qualara.ae.asl.compiler.terms.codegen;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.asl.compiler.trace.ExecutionDumpAware;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.datamodel.DataModel;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.strings.StringIndent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Program data unit.
 *
 */
public class Code extends Term implements TypeVisitable, StringIndent, EnvironmentAware, ExecutionDumpAware
{
	
	/**
	 * Ordered child segments; getMembers returns this same list, so callers that change it change
	 * this Code.
	 */
	protected List<Code> members = new ArrayList<Code>();
	protected int contextSeed = 0;
	protected String 	executionShell; 
	protected DataModel outputDataModel;
	protected DataModel  inputDataModel;
	protected DataSourceInfo dataSource;
    protected String streamName;
    
    protected RuntimeInfo runtimeInfo = new RuntimeInfo();
    protected String dataCacheEnvName;

	
	public Code()
	{
	}
	
	/**
	 * Shallow copy: a new member list holding the same child objects, and the same RuntimeInfo
	 * instance rather than a new one.
	 */
	public Code(Code code)
	{
		this.members.addAll(code.members);
		this.contextSeed    = code.contextSeed;
		this.executionShell = code.executionShell;
		this.outputDataModel = code.outputDataModel;
		this.inputDataModel  = code.inputDataModel;
		this.streamName      = code.streamName;
		this.runtimeInfo     = code.runtimeInfo;
		this.dataCacheEnvName = code.dataCacheEnvName;
		
	}
	
	/**
	 * copy calls this to obtain the fresh instance, so an override of build decides the runtime
	 * type of the copy.
	 */
	protected Code build()
	{
		return new Code();
	}
	
	/**
	 * Shallow like the copy constructor: child segments, data models and runtimeInfo are shared
	 * with the original, only the list itself is new.
	 */
	public Code copy()
	{
		Code code = build();
		code.members.addAll(this.members);
		code.contextSeed    = this.contextSeed;
		code.executionShell = this.executionShell;
		code.outputDataModel = this.outputDataModel;
		code.inputDataModel = this.inputDataModel;
		code.streamName      = this.streamName;
		code.dataSource      = this.dataSource;
		code.runtimeInfo	 = this.runtimeInfo;
		code.dataCacheEnvName = this.dataCacheEnvName;
		return code;
	}
    
    public String getDataCacheEnvName() {
    	return this.dataCacheEnvName;
    }

    public void setDataCacheEnvName(final String dataCacheEnvName) {
    	this.dataCacheEnvName = dataCacheEnvName;
    }
	
	
	
	/**
	 * Members are added directly, so they get none of the shell propagation, merging or decoration
	 * that add performs.
	 */
	public Code(Iterable<Code> members)
	{
		for(Code code: members)
		{
			this.members.add(code);
		}
	}
	

	/**
	 * @return the last member, or null if there are none
	 */
	public Code getLast() 
	{
		int size = members.size();
		return size > 0 ? members.get(size - 1) : null;
	}
	
    public int getMembersNumber()
    {
           return members.size();
    }

	public String getShellName() 
	{
		return this.executionShell;
	}

	/**
	 * @param executionShell the executionShell to set
	 */
	public Code setShellName(String executionShell) 
	{
		this.executionShell = executionShell;
		return this;
	}
	
	
	public void setContextSeed(int contextSeed)
	{
		this.contextSeed = contextSeed;
	}	

	public Code setOutputDataModel(DataModel outputDataModel) 
	{
		this.outputDataModel = outputDataModel;
		return this;
	}
	
	public DataModel getOutputDataModel() 
	{
		return outputDataModel;
	}
	
	public Code setInputDataModel(DataModel inputDataModel) 
	{
		this.inputDataModel = inputDataModel;
		return this;
	}

	public DataModel getInputDataModel() 
	{
		return inputDataModel;
	}
	
	public DataSourceInfo getDataSource() 
	{
		return dataSource;
	}
	
	public Code setDataSource(DataSourceInfo dataSource) 
	{
		this.dataSource = dataSource;
		return this;
	}
	
	

	public int getContextSeed()
	{
		return contextSeed;
	}

	public boolean isEmpty() 
	{
		return members.isEmpty();
	}

	@Override
	public String getName() 
	{
		return "Code";
	}

	public String getStreamName()
	{
		return streamName;
	}

	public Code setStreamName(String streamName) 
	{
		this.streamName = streamName;
		return this;
	}

	/**
	 * The segment's shell name comes from this Code first, else from the last member. Example:
	 * this shell null, last member "A", segment null gives the segment "A". This Code keeps null,
	 * because segmentEnv was read before the propagation.
	 */
	public Code add(Code segment)
	{	
		String segmentEnv = segment.getShellName();
		String myEnv = getShellName();
		
		if ( ! members.isEmpty() )
		{
			if (myEnv != null && segmentEnv == null)
				segment.setShellName( myEnv );
			else
			{
				Code last = members.get( members.size() - 1 );
				String env = last.getShellName();
				
				if (env != null && segmentEnv == null)
					segment.setShellName( env );		
			}
		}
		
		if (segmentEnv != null)
			if ( myEnv == null )
				this.executionShell = segmentEnv;
		
		// A non-null result from last.assimilate replaces the last member; null means the two
		// cannot merge and the segment is appended.
		Code last = getLast();
		if (last != null)
		{			
			Code assimilated = last.assimilate( segment );
			
			if (assimilated != null)
				members.set( members.size() - 1, assimilated );
			else
			{
				// The segment takes the previous member's output model as both its input and
				// output model, but only where those are still null.
				segment.decorate( last, last.getOutputDataModel() );
				members.add(segment);
			}
		}
		else
		{
			// The first member inherits this container's input model and data source.
			segment.decorate( this,  this.getInputDataModel() );
			members.add(segment);
		}
		return this;
	}
	
	/**
	 * Only fills fields that are still null, so values already set on the segment are kept.
	 */
	private Code decorate( Code prev, DataModel ref )
	{
		if ( prev != null )
		{
			if ( this.inputDataModel == null )
				setInputDataModel( ref );
			if ( this.outputDataModel == null )
				setOutputDataModel( ref );
			if ( this.dataSource == null )
				setDataSource( prev.getDataSource() );
		}
		return this;
	}

	public Code addAll(Collection<? extends Code> segment)
	{
		for(Code code : segment)
			add(code);
		return this;
	}

	/**
	 * Like insert, this bypasses add, so the segment is neither merged, decorated nor given a
	 * shell name.
	 */
	public Code prepend(Code segment)
	{
		members.add(0, segment);
		return this;
	}
	
	/**
	 * Out-of-range positions are ignored without error; pos equal to the size appends at the end.
	 */
	public Code insert(Code segment, int pos)
	{
		if(pos >= 0 && pos <= this.members.size())
			members.add(pos, segment);
		return this;
	}

	public List<Code> getMembers()
	{
		return members;
	}
	
	public Code getMember(int pos)
	{
		if(pos>=0 && pos< members.size())
			return members.get(pos);
		return null;
	}
                                                       
	public int getMemberNumber()
	{
		return members.size();
	}

	public Code[] membersToArray() 
	{
		return members.toArray( new Code[0] );
	}
	
	public Code postProcess() 
	{
		return this;
	}		

	public Type accept(TypeVisitor typeVisitor, TypeState context) 
	{
		return typeVisitor.visit(this, context);
	}

	/**
	 * Hashes the same five fields that equals compares; inputDataModel, streamName, runtimeInfo
	 * and dataCacheEnvName take no part in hashing or equality.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + contextSeed;
		result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
		result = prime * result + ((executionShell == null) ? 0 : executionShell.hashCode());
		result = prime * result + ((members == null) ? 0 : members.hashCode());
		result = prime * result + ((outputDataModel == null) ? 0 : outputDataModel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class check means a subclass instance is never equal to a plain Code, even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		
		Code other = (Code) obj;
		if (contextSeed != other.contextSeed)
			return false;
		if (dataSource == null) 
		{
			if (other.dataSource != null)
				return false;
		} 
		else if (!dataSource.equals(other.dataSource))
			return false;
		if (executionShell == null) 
		{
			if (other.executionShell != null)
				return false;
		} 
		else if (!executionShell.equals(other.executionShell))
			return false;
		if (members == null) 
		{
			if (other.members != null)
				return false;
		} 
		else if (!members.equals(other.members))
			return false;
		if (outputDataModel == null) 
		{
			if (other.outputDataModel != null)
				return false;
		} 
		else if (!outputDataModel.equals(other.outputDataModel))
			return false;
		return true;
	}

	public boolean isLinearizable()
	{
		return false;
	}
	
	/**
	 * Each level indents two more spaces. With tab "", the members header sits at two spaces and
	 * each child's own header at four.
	 */
	public String asString(String tab) 
	{
		String newTab = tab + "  ";
		String inner = newTab + "  ";
		
		StringBuilder sb = new StringBuilder( tab + "Code [ streamName=" + streamName + "] {\n" );

		//--- code components ---
		sb.append( newTab + "members : {\n" );
		
		for (Code c : members)
			sb.append( c.asString( inner ) + "\n" );
		
		sb.append( newTab + "}\n" );
		
		sb.append( tab + "}" );
		
		return sb.toString();
	}
	

	public void optimize() 
	{
		for (Code c : members)	
			c.optimize();
	}
	
	/**
	 * Folds neighbouring segments left to right, replacing the last kept one whenever a merge
	 * succeeds. Example: if a merges with b into ab and ab cannot merge with c, [a, b, c] becomes
	 * [ab, c]. The input list is not modified.
	 */
	protected List<Code> assimilate( List<Code> other )
	{
		List<Code> lc = new ArrayList<Code>();
		Code oldComp = null;
		
		for (Code c : other)
		{
			if ( oldComp == null )
			{
				oldComp = c;
				lc.add( oldComp );
				continue;
			}
			
			Code assimilate = oldComp.assimilate( c );
			if ( assimilate == null )
			{
				lc.add( c );
				oldComp = c;
				continue;
			}
			else
			{
				lc.remove( lc.size() - 1 );
				lc.add( assimilate );
				oldComp = assimilate;
			}
		}
		return lc;
	}

	/**
	 * Null signals "cannot merge"; add and the list overload both rely on that null to keep
	 * segments separate.
	 */
	public Code assimilate( Code other )
	{
		return null;
	}
	
	public Code partialDeassimilate( int numOperations )
	{
		return this;
	}

	/**
	 * The field starts as a new RuntimeInfo, so the argument is stored unless the current info
	 * already reports itself initialized.
	 */
	public void setRuntimeInfo( RuntimeInfo functionInfo )
	{
		if (runtimeInfo == null || ! runtimeInfo.isInitialized() )
			runtimeInfo = functionInfo;
	}

	public RuntimeInfo getRuntimeInfo()
	{
		return runtimeInfo;
	}
	
    
    /**
     * Produces an object whose "execution" field holds the stream name, runtime info and a
     * "members" array of each child's own dump.
     */
    @Override
    public void dump(JsonWriter writer)
    {
    	
        writer.openObject();
        writer.field("execution").openObject();
        writeRuntimeInfo( writer );
        
        writeMembers( writer, this.members );
        
        writer.closeObject();
        writer.closeObject();
    }
    
    /**
     * Emits a header object with the stream name, then for every member a marker object
     * "index/class name", counting from 0, followed by that member's dump.
     */
    @Override
    public String toString()
    {    	
    	JsonWriter writer = new JsonWriter( false );
    	
		int level = 0;
		
		writer.openObject();
		writer.field("GeneratedCode for stream", this.getStreamName());
		writer.closeObject();

		
		for (Code code : members )
		{
			writer.openObject();
			writer.field("memberIndex/class",level + "/" + code.getClass().getName());
			writer.closeObject();

			code.dump(writer);
			level++;
		}
		
		return writer.toString();
    }    
    
    protected void writeRuntimeInfo(JsonWriter writer)
    {
    	if (streamName != null)
			writer.field("streamName", streamName );
    	
       	if (runtimeInfo != null)
    		runtimeInfo.dump(writer);
    }
    
    /**
     * When the list is empty the "members" field is left out entirely rather than written as an
     * empty array.
     */
    protected void writeMembers(JsonWriter writer, List<Code> members2)
    {
    	if ( ! members2.isEmpty() )
        {
            writer.field("members").openArray();
            for (Code c : members2)
            	c.dump(writer);
            
            writer.closeArray();
        }
    }


}
