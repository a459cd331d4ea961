/*
 * Merges several child polygon bodies into one. computeEdges concatenates their edge index lists,
 * shifting each child's indices by that child's offset, and computeMass sums their areas and
 * inertias. startIndices must have one more slot than layout, because the last slot gets the
 * total.
 */
package unnamed;

public final class GridLayout extends PolygonBody {
    PolygonBody[] layout;
    int[] startIndices;

    final void computeEdges() {
        // for each --> sum the edges
        int total = 0;
        for (int i = 0; i < layout.length; i++) {
            total += layout[i].edgeCount;
        }
        edgeCount = total;
        edgeIndices = new int[total];
        total = 0;
        for (int i = 0; i < layout.length; i++) {
            // The offset is half the running entry count. For example, children with 4 and 6
            // entries get offsets 0 and 2, and the last slot gets 5.
            startIndices[i] = total / 2;
            for (int j = 0; j < layout[i].edgeCount; j++) {
                edgeIndices[total++] = startIndices[i] + layout[i].edgeIndices[j];
            }
        }
        startIndices[layout.length] = total / 2;
    }

    final void computeMass() {
        area = 0;
        inertia = 0;
        for (int i = 0; i < layout.length; i++) {
            area += layout[i].area;
            inertia += layout[i].inertia;
        }
        // zero inertia gets the maximum value instead of a division by zero
        if (inertia == 0) {
            inverseInertia = Integer.MAX_VALUE;
        } else {
            inverseInertia = 68719476736L / inertia;
        }
    }
}
