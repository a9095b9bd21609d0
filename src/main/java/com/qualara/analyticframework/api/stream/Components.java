package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.qualara.analyticframework.api.ComponentId;

/** The components of an execution stream, in order. */
public class Components implements Iterable<StreamComponent> {

    private final List<StreamComponent> components = new ArrayList<StreamComponent>();

    public Components(StreamComponent... components) {
        this.components.addAll(Arrays.asList(components));
    }

    public Components(Iterable<StreamComponent> components) {
        for (StreamComponent c : components) {
            this.components.add(c);
        }
    }

    public int getSize() {
        return components.size();
    }

    /** The component of that stream id, or null. */
    public StreamComponent get(String id) {
        for (StreamComponent c : components) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }

    /** The stream id of the first component of that module and component id, or null. */
    public String getIdOf(ComponentId kind) {
        for (StreamComponent c : components) {
            if (kind.getModuleId().equals(c.getModuleId()) && kind.getComponentId().equals(c.getComponentId())) {
                return c.getId();
            }
        }
        return null;
    }

    @Override
    public Iterator<StreamComponent> iterator() {
        return components.iterator();
    }
}
