/*
 * Groups several locations under one: the members sit in this object's own list, and a copy gets a
 * new list holding the same member objects.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import java.util.ArrayList;
import java.util.Collection;

/** Several locations read as one. */
public class CompositeLocInfo extends LocInfo {

    protected Collection<LocInfo> locations = new ArrayList<LocInfo>();

    public CompositeLocInfo() {
        super(CompositeLocInfo.class.getName());
    }

    public CompositeLocInfo(Collection<? extends LocInfo> locations) {
        this();
        this.locations.addAll(locations);
    }

    @Override
    protected CompositeLocInfo build() {
        return new CompositeLocInfo(locations);
    }

    /**
     * This is the live list, so adding to it changes this location.
     */
    public Collection<LocInfo> getLocations() {
        return locations;
    }
}
