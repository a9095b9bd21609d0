/*
 * Holds a list of location strings, serialized as an int count followed by one UTF string per
 * entry, and ordered by list length and then element by element.
 */
package com.qualara.ae.mapreduce.common.input.models;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileLocations implements Binary {

	private List<String> content = new ArrayList<>();
	
	public FileLocations() {}
	
	public FileLocations(Collection<String> content) {
		// The collection's elements are copied in its iteration order, so later changes to it do
		// not reach this list.
		this.content.addAll(content);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public Iterable<String> getLocations() {
		return content;
	}
	
	@Override
	public void readFields(DataInput in) throws IOException {
		int size = in.readInt();
		// The list is replaced rather than appended to, so a reused instance holds only the newly
		// read entries.
		content = new ArrayList<>();
		for(int i = 0; i < size; i++) {
			String path = in.readUTF();
			content.add(path);
		}
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeInt(content.size());
		for(String entry : content)
			out.writeUTF(entry);
	}

	@Override
	public int compareTo(Binary o) {
		// Anything that is not a FileLocations compares equal; a shorter list sorts first, and lists
		// of the same size compare element by element.
		if(o instanceof FileLocations) {
			FileLocations ol = (FileLocations) o;
			int mySize = this.content.size();
			int olSize = ol.content.size();
			int c;
			if(mySize != olSize) {
				return Integer.compare(mySize, olSize);
			}
			
			for(int i = 0; i < content.size(); i++) {
				// Example: ["a","b"] against ["a","c"] ties on size and on the first element, then
				// "b" before "c" gives a negative result.
				if((c = this.content.get(i).compareTo(ol.content.get(i))) != 0)
					return c;
			}
		}
		return 0;
	}
}
