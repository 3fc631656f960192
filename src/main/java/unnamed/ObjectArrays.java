package unnamed;

import java.util.Enumeration;

/**
 * Container class for various utility methods related to Java arrays.
 *
 */
public final class ObjectArrays {

    /**
     * Enumerate the given object.
     *
     * @param obj the obj
     *
     * @return the enumeration
     */
    public static Enumeration enumerate(Object obj) {
        return new ObjectArrayEnumeration(obj);
    }

    /**
     * Links a node into a chain of arrays whose last element references the next array.
     * A node that is not an array is wrapped into a new array of length 2.
     *
     * @param head the first array of the chain, may be null
     * @param chainNode the node to insert
     * @param lastIndex the node is inserted after at most {@code lastIndex - 1} steps
     *                  along the chain; 0 or less inserts at the end
     *
     * @return the head of the chain, or the inserted node if head was null
     */
    public static Object[] insertChained(Object[] head, Object chainNode, int lastIndex) {
        Object[] chainedArray_;
        // A null node throws NullPointerException. An array node must be an Object[], and its last
        // slot is overwritten with the chain link.
        if (!chainNode.getClass().isArray()) {
            chainedArray_ = new Object[]{chainNode, null
                    };
        } else {
            chainedArray_ = (Object[]) chainNode;
        }
        if (head == null) {
            // With no chain, any link already held in the node's last slot is cleared.
            chainedArray_[chainedArray_.length - 1] = head;
            return chainedArray_;
        }
        Object[] pos = head;
        //traverse along the chain
        while (pos[pos.length - 1] != null && --lastIndex != 0) {
            pos = (Object[]) pos[pos.length - 1];
        }
        // The node takes over the old link before being linked in, so the rest of the chain is
        // kept.
        chainedArray_[chainedArray_.length - 1] = pos[pos.length - 1];
        pos[pos.length - 1] = chainedArray_;
        return head;
    }

}
