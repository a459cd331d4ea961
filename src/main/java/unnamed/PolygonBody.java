/*
 * Holds a polygon's local vertices in fixed point with 12 fraction bits (4096 is 1.0) and derives
 * from them the data a physics body needs. The constructor runs computeBounds, which builds the
 * edge list, radius, extents and mass values, and then setMass, which rescales mass, inverse mass
 * and inertia. A single vertex is treated as a circle whose radius comes from computeBounds.
 * transform later maps the local vertices to world space with a caller-supplied position and
 * rotation matrix.
 */
package unnamed;

import java.util.Vector;

public class PolygonBody {
    protected Point[] vertices;
    /**
     * Pairs of vertex indices (current, previous), one pair per kept edge direction; unused slots
     * hold -1.
     */
    int[] edgeIndices;
    /**
     * Counts the used entries of edgeIndices, two per kept edge, not the number of edges.
     */
    int edgeCount = 0;
    private int maxRadius;
    int radius;
    /**
     * minExtent and maxExtent are the narrowest and widest spans found by projecting every vertex
     * across each kept edge, in 12-bit fixed point.
     */
    private int minExtent;
    int maxExtent;
    long area = 0L;
    protected int restitution = 0;
    protected int friction = 1024;
    private int mass = 4096;
    /**
     * 1/mass with 24 fraction bits: 16777216 is 1.0, matching the default mass of 4096.
     */
    long inverseMass = 16777216;
    long inertia = 4096;
    long inverseInertia = inverseMass;
    int listIndex = -1;
    protected Point centroid = new Point();

    public static PolygonBody createRect(int width, int height) {
        // Whole units become 12-bit fixed point, and the corners sit at plus or minus half the
        // width and height, so the rectangle is centred on the origin.
        width <<= 12;
        height <<= 12;
        Point[] v = new Point[4];
        v[0] = new Point(-width / 2, -height / 2);
        v[1] = new Point(-width / 2, height / 2);
        v[2] = new Point(width / 2, height / 2);
        v[3] = new Point(width / 2, -height / 2);
        return new PolygonBody(v);
    }

    public static PolygonBody createRegular(int radius, int sides) {
        Point[] vertices = new Point[sides];
        Point v = new Point(0, radius << 12);
        for (int i = 0; i < sides; i++) {
            // 105414356 is two pi with 24 fraction bits
            FixedMatrix r = FixedMatrix.fromAngle((int) (105414356L * ((i << 1) + 1) / (sides << 1)));
            // Vertices are stored in the reverse of the order they are generated.
            vertices[sides - 1 - i] = r.transform(v);
        }
        return new PolygonBody(vertices);
    }

    public PolygonBody(Point[] vertices) {
        if (vertices.length > 12) return;

        this.vertices = vertices;
        this.computeBounds();
        // This must follow computeBounds, because setMass reads the area that computeMass
        // just set.
        this.setMass(1);
    }

    protected PolygonBody() {
    }

    /**
     * Order matters: edges come first because the extent loop reads edgeIndices, and radius is set
     * before computeMass because the circle case reads it.
     */
    private void computeBounds() {
        computeEdges();
        maxRadius = 0;
        for (int i = 0; i < vertices.length; i++) {
            Point vertex = vertices[i];
            if (vertex.intLengthSquared() > maxRadius * maxRadius) {
                maxRadius = vertex.length() >> 12;
            }
        }
        // maxRadius is in whole units, so radius is the bounding length rounded down to a whole
        // unit, back in fixed point.
        radius = maxRadius << 12;
        computeMass();
        // Both extents start at the diameter, so maxExtent never ends below it and minExtent never
        // ends above it.
        minExtent = maxExtent = radius << 1;
        for (int i = 0; i < edgeIndices.length; i += 2) {
            // A -1 marks the end of the kept edges.
            if (edgeIndices[i] < 0) break;
            Point axis = new Point(vertices[edgeIndices[i]]);
            axis.subtract(vertices[edgeIndices[i + 1]]);
            axis.normalize();
            long min, max;
            // The 2D cross product of a vertex with the unit edge direction is its distance along
            // that edge's normal; max minus min is the polygon's width across the edge.
            long projection = ((long) vertices[0].x * axis.y - (long) vertices[0].y * axis.x) >> 12;
            max = min = projection;
            for (int j = 1; j < vertices.length; j++) {
                projection = ((long) vertices[j].x * axis.y - (long) vertices[j].y * axis.x) >> 12;
                if (projection < min) min = projection;
                else if (projection > max) max = projection;
            }
            if (maxExtent < max - min) maxExtent = (int) (max - min);
            if (minExtent > max - min) minExtent = (int) (max - min);
        }
    }

    public final int getRadius() {
        return radius;
    }

    /**
     * For the rectangle from createRect, the edges 3 to 0 and 0 to 1 are kept and the other two,
     * being antiparallel to them, are skipped, so edgeCount is 4 and slots 4 to 7 hold -1.
     */
    void computeEdges() {
        if (vertices.length == 1) {
            edgeIndices = new int[0];
            edgeCount = 0;
            return;
        }
        edgeIndices = new int[vertices.length << 1];
        Vector<Point> directions = new Vector<>();
        Point direction, stored;
        int prev = vertices.length - 1;
        for (int i = 0; i < vertices.length; i++) {
            direction = new Point(vertices[i]);
            direction.subtract(vertices[prev]);
            direction.normalize();
            boolean shouldInsert = true;
            // skip edges parallel to one already stored
            for (int j = 0; j < directions.size(); j++) {
                stored = directions.elementAt(j);
                // A dot product magnitude above 4088 of 4096, about 0.998, counts both same and
                // opposite directions as parallel.
                if (Math.abs(((long) direction.x * stored.x + (long) direction.y * stored.y) >> 12) > 4088) {
                    shouldInsert = false;
                    break;
                }
            }
            if (shouldInsert) {
                edgeIndices[directions.size() << 1] = i;
                edgeIndices[(directions.size() << 1) + 1] = prev;
                directions.addElement(direction);
            }
            prev = i;
        }
        edgeCount = directions.size() << 1;
        for (int i = directions.size() << 1; i < edgeIndices.length; i++) {
            edgeIndices[i] = -1;
        }
    }

    public final void setFriction(int percent) {
        // Percent becomes a 12-bit fraction: 50 gives 2048 and 100 gives 4096.
        friction = (percent << 12) / 100;
    }

    public final void setRestitution(int percent) {
        restitution = 2048;
    }

    public final void setMass(int mass) {
        mass <<= 12;
        // Zero-area bodies get both inverse values set to zero and keep the earlier mass.
        if (area == 0L) {
            inertia = 16777217L;
            inverseMass = 0;
            inverseInertia = 0;
            return;
        }
        this.mass = mass;
        // 2^36 divided by the mass: a mass of 1 gives 2^24, which matches the default
        // inverseMass.
        inverseMass = 68719476736L / mass;
        computeMass();
    }

    /**
     * Area comes from the shoelace formula, halved per edge; its sign follows the vertex winding,
     * and only a positive area yields a centroid. Two-vertex bodies keep zero area and inertia.
     */
    void computeMass() {
        area = 0;
        inertia = 0;
        if (vertices.length == 1) {
            // pi * r^2, with pi in 24 fraction bits
            area = 52707178L * (int) ((long) radius * radius >> 24) >> 12;
            // Disk inertia, mass times r squared over two, where the 24-bit shift removes the
            // extra fraction bits from the two radius factors.
            inertia = (int) (((long) (mass / 2) * radius * radius) >> 24);
        } else if (vertices.length > 2) {
            Point curr, next;
            for (int i = 0; i < vertices.length; i++) {
                curr = vertices[i];
                next = (i + 1 >= vertices.length) ? vertices[0] : vertices[i + 1];

                long twiceArea = ((long) next.x * curr.y - (long) next.y * curr.x) >> 12;
                area += twiceArea / 2;

                long x0 = curr.x;
                long y0 = curr.y;
                long x1 = next.x;
                long y1 = next.y;

                // These are the per-edge second-moment terms of the triangle the edge forms with
                // the origin; twiceArea weights them.
                long xMoment = (int) ((x0 * x0 + x1 * x0 + x1 * x1) / 12 >> 12);
                long yMoment = (int) ((y0 * y0 + y1 * y0 + y1 * y1) / 12 >> 12);

                inertia += (twiceArea * (xMoment + yMoment)) >> 12;
            }
            // Inertia is scaled per unit area, then multiplied by mass. A flat polygon has
            // no area to scale by; setMass then gives it no inverse values.
            if (area != 0) inertia = ((inertia << 12) / area) * mass >> 12;
        }

        if (area > 0) {
            long cx = 0, cy = 0;
            int j = vertices.length - 1;

            for (int i = 0; i < vertices.length; i++) {
                long twiceArea = ((long) vertices[i].x * vertices[j].y - (long) vertices[i].y * vertices[j].x) >> 12;
                cx += (twiceArea * (vertices[i].x + vertices[j].x)) >> 12;
                cy += (twiceArea * (vertices[i].y + vertices[j].y)) >> 12;
                j = i;
            }

            // The weighted sums are divided by six times the area, the usual polygon centroid
            // formula, with the shift keeping 12 fraction bits.
            cx = ((cx << 12) / (area * 6L));
            cy = ((cy << 12) / (area * 6L));

            centroid.set((int) cx, (int) cy);
        } else {
            centroid.set(0, 0);
        }
        // The inertia above is already about the origin, where the body turns.

        if (inertia == 0) inverseInertia = Integer.MAX_VALUE;
        else inverseInertia = 68719476736L / inertia;
    }

    /**
     * Writes each rotated and offset vertex into the caller's array; an array shorter than
     * vertices is left unchanged.
     */
    protected final void transform(Point position, FixedMatrix orientation, Point[] verticesOut) {
        if (verticesOut.length < vertices.length) return;
        for (int i = 0; i < vertices.length; i++) {
            orientation.transformInto(vertices[i], verticesOut[i]);
            verticesOut[i].x += position.x;
            verticesOut[i].y += position.y;
        }
    }
}
