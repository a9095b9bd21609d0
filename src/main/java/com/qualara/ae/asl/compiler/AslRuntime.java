package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.codegen.CodeGenerator;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.thread.ThreadScope;

/**
 * Represents a compiled ASL program ready to run producing a runnable {@link Code}. 
 * The compilation is performed previously by the {@link AslCompiler}.  
 */
public class AslRuntime  {
    
    private Asl asl;
    private AslParams params;
    
    /**
     * Internal constructor; takes the parameters from the current {@link AslParamsScope}.
     */
    public AslRuntime(Asl asl) {
        this.asl = asl;
        // Captures the params bound by AslCompiler.compile. The constructor must run inside an
        // AslParamsScope.doWith call.
        this.params = (AslParams)AslParamsScope.get().getValue();
    }
    
    /**
     * Gets the compiled asl definitions 
     * @return the AslDef 
     */
    public AslDef getDefinitions() {
        return asl.getAslDef();
    }
    
    /**
     * Retrieves the value of a declared value by name, or null if no value with that name is declared.
     */
    public Object getValue(final String name) {
        ValueDecl valDecl = null;
        // Returns null when no value with that name is declared.
        return ((valDecl = asl.getAslDef().getDeclaredValue(name)) != null) ? valDecl.getValue(getDefinitions()) : null;
    }
    
    /**
     * Returns null when the name is undeclared or its value is not a FunctionDef.
     */
    public FunctionDef getFunction(final String name) {
        Object value = getValue(name);
        return (value instanceof FunctionDef) ? (FunctionDef)value : null;
    }
    
    
    public Type getValueType(final String name) {
        // Unlike getValue, an undeclared name is not checked here and raises NullPointerException.
        return asl.getAslDef().getDeclaredValue(name).getDeclaredType();
    }
    
    /**
     * Generates the runnable {@link Code} of the compiled program.
     */
    public Code runProgram() {
        // Registers the AslDef under its runtime class, so code generation can fetch it with
        // getRef. This changes the params object kept by this runtime.
        params.setRef(asl.getAslDef());
        // The compile-time scope has ended by now, so the params are bound again for code
        // generation.
        return (Code) AslParamsScope.get().doWith(params, new ThreadScope.Scope<Code>() { 
            @SuppressWarnings("unchecked")
            public Code apply() { 
                try {
                    AslDef aslDef = asl.getAslDef();
                    CodeGenerator gen = new CodeGenerator(aslDef); 
                    return  gen.generate(asl);
                } catch (CompilerException e) { 
                    throw e;
                } catch (LocException e) {
                    throw new CompilerException(e.getLocMsg());
                } catch (Exception e) {
                    throw new CompilerException(new LocMsg(AslCompilerMessages.UNKNONW_ERROR), e);
                }
            }
        });
    } 
}
