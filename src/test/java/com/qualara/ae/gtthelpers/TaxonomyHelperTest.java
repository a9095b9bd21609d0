/*
 * Builds a small place hierarchy as a PropertyGraph of vertices keyed by "name" and checks
 * TaxonomyHelper's parent walk, depth and predicate tagging. field() assembles a DataModel field
 * whose valid values are the vertex names it should tag. fillPredicates2Taxonomy then marks
 * matching vertices with the field names under "@gtt".
 */
package com.qualara.ae.gtthelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.ValidValue;
import com.qualara.datamodel.ValidValues;
import com.qualara.utilities.collections.Props;
import com.qualara.utilities.graph.PropertyGraph;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class TaxonomyHelperTest {

	static Props v(String name) {
		return new Props.Builder().set("name", name).build();
	}

	/**
	 * Anonymous subclasses with instance initializers set name and baseFieldContent directly; each
	 * string in vals becomes one ValidValue.
	 */
	static Field field(final String n, final String... vals) {
		return new Field() {
			{
				this.name = n;
				this.baseFieldContent = new BaseFieldContent() {
					{
						this.values = new ValidValues();
						for (String s : vals)
							this.values.addValue(new ValidValue(s));
					}
				};
			}
		};
	}

	@Test
	void walksParentsAndTagsVerticesWithPredicates() {
		PropertyGraph g = new PropertyGraph().addEdge(v("World"), v("Europe")).addEdge(v("Europe"), v("France"))
				.addEdge(v("France"), v("Paris")).addEdge(v("Europe"), v("Germany"));
		// The parent list runs from the nearest to the farthest ancestor and leaves out the start
		// vertex; an unknown name or a null graph gives an empty list.
		assertEquals(List.of("France", "Europe", "World"), TaxonomyHelper.findParentTree(g, "Paris"));
		assertEquals(List.of(), TaxonomyHelper.findParentTree(g, "Mars"));
		assertEquals(List.of(), TaxonomyHelper.findParentTree(null, "Paris"));
		// Depth counts the vertices on the longest chain, World-Europe-France-Paris, which gives
		// 4; an empty graph reports -1.
		assertEquals(4, TaxonomyHelper.getDepth(g));
		assertEquals(-1, TaxonomyHelper.getDepth(new PropertyGraph()));

		DataModel dm = new DataModel().withFields(field("country", "France", "Germany"), field("region", "France"), field("city", "Paris"));
		PropertyGraph tagged = TaxonomyHelper.fillPredicates2Taxonomy(g, dm, new HashSet<String>(List.of("country", "region", "city")));
		Props france = tagged.allVerticesWith("name", "France").iterator().next();
		// France is a valid value of both country and region, so it carries both tags; copying
		// into a set makes the check independent of order.
		assertEquals(Set.of("country", "region"), new TreeSet<String>(france.getValues("@gtt")));
		// Tagging keeps the edges, so the parent walk on the tagged graph is unchanged.
		assertEquals(List.of("France", "Europe", "World"), TaxonomyHelper.findParentTree(tagged, "Paris"));
		assertEquals(List.of("city"), tagged.allVerticesWith("name", "Paris").iterator().next().getValues("@gtt"));
	}
}
