/*
 * Pushback code whose members are branches; each branch is resolved into a list of pushback
 * generators. Those lists are handed as substreams to this object's own generator. resolve
 * recurses into nested multi-branch pushbacks and marks the object as resolved whether or not it
 * succeeds.
 */
package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.SubstreamsAware;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultiBranchPushBack extends PushBackCode implements MultiBranch {

	private static final Logger log = LogManager.getLogger(MultiBranchPushBack.class);
	private boolean resolved;
	
	public MultiBranchPushBack(PushBackGenerator pushBackGenerator) {
		super(pushBackGenerator);
	}

	protected MultiBranchPushBack() {
	}

	public boolean isLinearizable() { return true; }

	public MultiBranchPushBack copy(){
		MultiBranchPushBack ret = (MultiBranchPushBack)super.copy();
		// The copy refers to the same generator object as this one.
		ret.pushBackGenerator = pushBackGenerator;
		ret.resolved = resolved;
		return ret;
	}

	@Override
	protected Code build() {
		return new MultiBranchPushBack();
	}

	@Override
	public List<Code> getBranches() {
		return getMembers();
	}

	/**
	 * resolvation of multi branch pushback components
	 */
	@SuppressWarnings("unchecked")
	public PushBackCode resolve(Map<String, List<PushBackGenerator>> nameStreamMapping) {
		resolved = true;
		
		List<Tuple2<String, List<PushBackGenerator>>> substreams = new ArrayList<>();
		boolean canPushBack = true;
		
		for (Code sub : getBranches()){
			// A reference branch takes its generators from nameStreamMapping under the reference
			// name, placed in a new list.
			if (sub instanceof CodeRef) {
				CodeRef ref = (CodeRef)sub;
				Collection<PushBackGenerator> refPushBack = nameStreamMapping.get(ref.getReferenceName());
				List<PushBackGenerator> stream = new ArrayList<>();
				stream.addAll(refPushBack);
				substreams.add(new Tuple2<String, List<PushBackGenerator>>(ref.getReferenceName(), stream));
			} else {	
				String sn = sub.getStreamName();
				List<PushBackGenerator> initial = new ArrayList<>();
		
				PushBackGenerator pbc = null;
				// Every member must be a PushBackRepresent. Each generator is validated against
				// the result of the previous one, starting from null, and the result is what gets
				// stored. For members A and B the list holds A.validate(null), then B.validate of
				// that first result.
				for (Code m : sub.getMembers()){			
					if (m instanceof PushBackRepresent){
						PushBackRepresent r = (PushBackRepresent)m;
						try {
							PushBackCode genpbc = r.getPushBackCode();
							if (genpbc instanceof MultiBranchPushBack){
								genpbc = ((MultiBranchPushBack)genpbc).resolve(nameStreamMapping);
							}
							PushBackGenerator p = genpbc.getPushBack();
							pbc = p.validate(pbc);
							initial.add(pbc);
						} catch (Exception e){
							if (log.isEnabled(Level.WARN)) log.warn("Cannot generate pushback for : " + initial);
							canPushBack = false;
							break;
						}					
					} else {
						canPushBack = false;
						break;
					}
				}	
				
				if (canPushBack)
					substreams.add(new Tuple2<String, List<PushBackGenerator>>(sn,initial));
			}
		}
		
		if (canPushBack){
			PushBackGenerator gen = getPushBack();
			
			// Only generators that implement SubstreamsAware receive the substreams; the validate
			// below runs in either case.
			if (gen instanceof SubstreamsAware)
				((SubstreamsAware)gen).setSubstreams(substreams);
			
			// validate again now that the substreams are set
			gen.validate(null);
			
			return this;
		} else {		
			return null;		
		}		
		
	}

	public boolean resolved() {
		return resolved;
	}

}
