/*
 * List value of the language, built on SinglyLinkedList, that exposes head and tail as members and
 * derives its element type from its first element. build and buildEmpty are overridden to make
 * VList nodes, and the Collection constructor uses them to prepend elements from the back. The
 * type is kept in listType, which starts as the shared list-of-Nothing type and is recomputed from
 * the head on each getType call. toString prints elements in bracket form, with strings and
 * characters quoted.
 */
package com.qualara.ae.asl.values;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.ValueTypeComputer;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.functional.SinglyLinkedList;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class VList extends SinglyLinkedList<Object> implements MemberAware, Iterable<Object> {
    /**
     * Shared default type, with Nothing as its element type, used until a non-null head is seen.
     */
    private static final ListType LTYPE = new ListType(NothingType.get());
    private ListType listType = LTYPE;

    public VList() {
        super();
    }

    public VList(Object head, VList tail) {
        super(head, tail);
    }

    public VList(Object... values) {
        super(values);
    }

    public VList(Collection<Object> values) {
        // Builds a separate list, then takes over its head, tail and size. The ArrayList copy
        // gives make indexed access for walking backward.
        VList list = make(new ArrayList<Object>(values));
        this.head = list.head;
        this.tail = list.tail;
        this.size = list.size;

    }

    private VList make(List<Object> values) {
        VList result = buildEmpty();
        if (!values.isEmpty()) {
            // Walks from the last element to the first so that each build prepends. For [1, 2, 3],
            // it builds 3 onto the empty list, then 2, then 1, giving 1, 2, 3 in the original
            // order.
            for (int pos = values.size() - 1; pos >= 0; pos--) {
                result = build(values.get(pos), result);
            }
        }
        return result;
    }

    @Override
    protected VList build(Object head, SinglyLinkedList<Object> tail) {
        // The cast requires the tail to be a VList.
        return new VList(head, (VList)tail);
    }

    @Override
    protected VList buildEmpty() {
        return new VList();
    }

    public ListType getType() {
        // Only the head is inspected. An empty list or a null head keeps the stored type, which at
        // first is the list-of-Nothing default.
        Object head = head();
        if (head != null) {
            listType = buildType(head);
        }
        return listType;
    }

    private ListType buildType(Object h) {
        Type t = ValueTypeComputer.valueToType(h);
        // If the stored element type is a subtype of the head's type, the list becomes a list of
        // the head's type; otherwise it is widened to Any. On a later call the comparison is
        // against the type stored by the earlier one.
        if (listType.getElemType().isSubTypeOf(t)) {
            return new ListType(t);
        } else {
            return new ListType(AnyType.get());
        }
    }

    public boolean hasMember(String name) {
        return "head".equals(name) || "tail".equals(name);
    }

    public Object getMember(String name) {
        if ("head".equals(name)) {
            return head();
        } else if ("tail".equals(name)) {
            return tail();
        }

        throw new EvaluationException(new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, name));
    }

    /**
     * An empty list prints as "[  ]" with two spaces. Otherwise it prints as in "[ 1, "a", 'c', _
     * ]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        if (!isEmpty()) {
            sb.append(toString(this));
        }
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * Recurses once per element, so the call depth equals the list length. Null prints as _,
     * strings in double quotes and characters in single quotes.
     */
    private String toString(VList list) {
        String s = "";
        if (!list.isEmpty()) {
            Object head = list.head();
            SinglyLinkedList<Object> tail = list.tail();
            if (head == null) {
                s = "_";
            } else if (head instanceof String) {
                s = "\"" + head + "\"";
            } else if (head instanceof Character) {
                s = "'" + head + "'";
            } else {
                s = head.toString();
            }

            if (!tail.isEmpty()) {
                s = s + ", " + toString((VList)tail);
            }
        }
        return s;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof VList)) {
            return false;
        }

        VList vOther = (VList)o;

        // Sizes must match, and this also guarantees that thatIt has an element for every step of
        // the loop below.
        if (vOther.size() != size) {
            return false;
        }

        Iterator<Object> thisIt = this.iterator();
        Iterator<Object> thatIt = vOther.iterator();

        while (thisIt.hasNext()) {
            // Elements are compared in order with Objects.equals, so two null elements count as
            // equal.
            if (!Objects.equals(thisIt.next(), thatIt.next())) {
                return false;
            }
        }

        return true;
    }
}
