package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FStack;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.ValueTypeComputer;
import com.qualara.ae.asl.compiler.terms.Arg;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeSystem;
import com.qualara.ae.asl.compiler.typesystem.TypeVariable;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.interpreter.Interpreter;
import com.qualara.utilities.functional.SinglyLinkedList;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Class implementing first-class functions.
 */
public class LambdaFunction extends FunctionDef {
	/** Interpreter used to evaluate the first-class function */
	protected Interpreter eval;
	/** Lambda expression */
	protected Lambda lambda;
	/** Variables captured in this lambda */
	protected FStack<Tuple2<Object, Type>> capturedStack;
	/** Function signature */
	protected FunctionType functionType;
	
	/**
	 * Constructs first class function with given interpreter and lambda.
	 * @param eval the interpreter
	 * @param lambda the lambda
	 */
	public LambdaFunction(Interpreter eval, Lambda lambda) {
		this.eval = eval;
		this.lambda = lambda;
		// Built from the interpreter's stack as it is at construction, giving the closure its
		// environment.
		this.capturedStack = new FStack<Tuple2<Object,Type>>(eval.getStack());
		// Must come after eval, lambda and capturedStack are set, since getType() reads them; it
		// caches the result because functionType is still null here.
		this.functionType = getType();
	}
	
	/**
	 * Constructs first class function expression where lambda expression is
	 * part of (has access to) given stack. This is necessary to support
	 * closures.
	 * @param eval the interpreter
	 * @param lambda the lambda
	 * @param capturedStack the captured environment
	 */
	public LambdaFunction(Interpreter eval, Lambda lambda,
			FStack<Tuple2<Object, Type>> capturedStack) {
		this.eval = eval;
		this.lambda = lambda;
		this.capturedStack = capturedStack;
		this.functionType = getType();
	}
	
	/**
	 * @return the Lambda expression.
	 */
	public Lambda getLambda() {
		return lambda;
	}
	
	/**
	 * Returns a new function sharing this one's interpreter and captured environment; this
	 * instance is unchanged.
	 */
	public LambdaFunction withArgTypes(SinglyLinkedList<Type> argTypes){
		Lambda l = withArgTypes(lambda, argTypes);
		return new LambdaFunction(eval, l, capturedStack);
	}
	
	/**
	 * Specialize the lambda expression with given list of arguments.
	 * @param l lambda expression
	 * @param argTypes types of the arguments to be applied
	 * @return specialized lambda expression
	 */
	private Lambda withArgTypes(Lambda l, SinglyLinkedList<Type> argTypes) {
		Arg param = l.getParam();
		Term expression = l.getExpression();
		Type paramType = null;
		if (param != null) {
			paramType = param.getType();
			// Each nesting level takes the next type from the list; a null entry keeps the
			// declared parameter type.
			Type head = argTypes.head();
			if (head != null) { 
				paramType = head;
			}
		}
		
		if (expression instanceof Lambda) {
			// The tail is passed on even when this level has no parameter, so one list entry is
			// consumed per nesting level.
			l = withArgTypes((Lambda)expression, argTypes.tail());
			return paramType == null ? new Lambda(l) : new Lambda(new Arg(param.getArgName(), paramType), l);
		} else {
			return paramType == null ? new Lambda(l.getExpression()) : new Lambda(new Arg(param.getArgName(), paramType), l.getExpression());
		}
	}

	@Override
	public FunctionType getType() {
		if (functionType == null) {
			Map<String, Type> typeEnv = new HashMap<String, Type>();
			// Types of the captured variables form the environment for inferring the lambda's
			// type.
			for (FStack.Elem<Tuple2<Object, Type>> e : capturedStack) {
				typeEnv.put(e.getName(), e.getValue()._2());
			}
			functionType = (FunctionType) new TypeSystem(eval.getAslDef()).compute(lambda, typeEnv);
		}
		return functionType;
	}


	/**
	 * Applies the lambda expression to a value. This is elegantly done by
	 * pushing the value onto the stack, evaluating the lambda expression. Only
	 * type safe usage is allowed, i.e. the given value has to conform to the
	 * declared argument type of the lambda. If no argument is specified the
	 * given value is ignored.
	 * 
	 * @param value
	 *            to be applied to the lambda expression
	 * 
	 * @return result of applying the lambda expression to the given value.
	 */
	@Override
	public Object apply(Object value) throws EvaluationException {
		Arg param = lambda.getParam();
		
		// make local values available
		FStack<Tuple2<Object, Type>> stack = eval.getStack();
		// Recorded before pushing so exactly this many entries are popped again on every exit
		// path.
		int capturedSize = capturedStack.getSize();
		stack.pushAll(capturedStack);
		
		if (param != null) {
			Type pType = param.getType();
			// Type variables accept any value; concrete types are checked before the argument is
			// pushed.
			if (!(pType instanceof TypeVariable) && !ValueTypeComputer.validate(pType, value)) {
				// expected argument type does not match actual argument type.
				for (int i = 0; i < capturedSize; i++) {
					// Undo the captured push before throwing so the shared stack stays balanced.
					stack.pop();
				}
				throw new EvaluationException(new LocMsg(AslCompilerMessages.EXPECT_TYPE, new Object[]{pType, value}));
			} else {
				// The argument sits above the captured variables and is popped first in the
				// finally block.
				stack.push(new FStack.Elem<Tuple2<Object, Type>>(param.getArgName(), new Tuple2<Object, Type>(value, pType)));
				try {
					return eval.evaluate(lambda.getExpression());
				} finally {
					// restore evaluation stack (remove argument and captured variables)
					stack.pop();
					for (int i = 0; i < capturedSize; i++) {
						stack.pop();
					}
				}
			}	
		} else {
			// No parameter: the value is ignored and only captured variables are in scope.
			try {
				return eval.evaluate(lambda.getExpression());
			} finally {
				// restore evaluation stack (remove captured variables)
				for (int i = 0; i < capturedSize; i++) {
					stack.pop();
				}
			}
		}
	}
	

	//
	// diagnostic
	//
	@Override
	public String toString() {
		return lambda.toString();
	}
}
