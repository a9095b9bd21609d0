package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.parsers.AslParser;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.typesystem.TypeSystem;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.ae.combparser.Failure;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Fatal;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.StringInput;
import com.qualara.ae.combparser.Success;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.thread.ThreadScope;

import java.util.Collection;

/**
 * Main entry point for the ASL compiler. Users of the ASL compiler need to create a set of imported functions wrapped in a 
 * {@link FunctionHolder} instance which is passed in the constructor. For convenience a {@link FunctionHolder} with standard functions is automatically
 * available. 
 */
public class AslCompiler {
    
    private FunctionHolder funcs;
    
    /**
     * Creates a new instance of an ASL compiler that uses the imported function set of predefined functions for ASL code 
     * that will be compiled.
     * @param funcs a {@link FunctionHolder} with all available predefined functions for the ASL code that will be compiled.
     */
    public AslCompiler(final FunctionHolder funcs) {
        this.funcs = funcs;
    }

    /**
     * Compiles a string of an ASL program. The compile will take place with empty runtime parameters. 
     * @param input a {@link String} with the ASL code to compile.
     * @return a {@link AslRuntime} if the program compiled correctly. Calling {@link AslRuntime#runProgram()} will create
     * a {@link Code} object.
     * @throws CompilerException in case of any compilation error.
     */
    public AslRuntime compile(final String input) throws CompilerException {
        return compile(input, new AslParams());
    }
    
    /**
     * Compiles a string of an ASL program using the passed runtime parameters. 
     * @param input a {@link String} with the ASL code to compile.
     * @param params a {@link AslParams} with the runtime parameters for the compilation.
     * @return a {@link AslRuntime} if the program compiled correctly. Calling {@link AslRuntime#runProgram()} will create
     * a {@link Code} object.
     * @throws CompilerException in case of any compilation error.
     */
    public AslRuntime compile(final String input, AslParams params) throws CompilerException {
        // Parameters are bound to the thread scope only for the duration of the compile. The
        // AslRuntime constructor reads them from this scope, so it must be created inside apply().
        return (AslRuntime) AslParamsScope.get().doWith(params, new ThreadScope.Scope<AslRuntime>() {
            @SuppressWarnings("unchecked")
            public AslRuntime apply() { 
                try {
                    AslParser p = new AslParser(funcs);
                    // A failed parse is rejected by checkFailure before the result is cast to
                    // Success, so the cast below only runs on a successful parse.
                    ParseResult o =  p.parse(new StringInput(input), new FailureCollector());
                    checkFailure(o);
                    Success<Asl> ok = (Success<Asl>)o;
                    Asl asl =  ok.get();
                    AslDef aslDef = asl.getAslDef(); 
                    Collection<ValueDecl> decl = null;
                    // reject declared values named after lexer reserved words
                    for (ValueDecl v : aslDef.getDeclaredValues()) {
                        String valueName = v.getValueName().getValue();
                        if (Lexer.isReservedWord(valueName)) {
                            // A reserved-word clash is recorded, not thrown. Type computation
                            // still runs, and the stored Fatal is raised by the second
                            // checkFailure after it.
                            o = new Fatal<Object>(new LocMsg(AslCompilerMessages.RESERVED_WORD, valueName) , v.getValueName().getStartInput());
                        }
                    } 
                    // compile it
                    final TypeSystem ts = new TypeSystem(aslDef);
                    // These computed declarations, not the parsed ones, go into the AslDef held by
                    // the returned runtime.
                    decl = ts.computeValues();
                    ts.compute(asl.getStream());
                    checkFailure(o);
                    // The new AslDef re-adds every computed declaration, so a repeated name throws
                    // DuplicateValueDeclaration from its constructor.
                    return new AslRuntime(new Asl(new AslDef(aslDef.getMetaProps(), decl, aslDef.getPredefFunctions()), asl.getStream()));
                } catch (CompilerException e) { 
                    throw e;
                } catch (LocException e) {
                    throw new CompilerException(e.getLocMsg());
                } catch (Exception e) {
                    throw new CompilerException(new LocMsg(AslCompilerMessages.UNKNONW_ERROR), e);
                }
            }
            
            // Failure is thrown with the failure's own message and the failure object itself.
            private void checkFailure(ParseResult<Asl> res)  {
                if (res.isFailure()) {
                    Failure<?> f = (Failure<?>) res;
                    throw new CompilerException(f.getMsg(), f);
                }
            }
        });
    }
    
}
