package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.collection.Predicate;
import cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.collection.PredicateIterator;
import cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.collection.SimpleIterable;

import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class XmlUtil.
 */
public class XmlUtil {

	/**
	 * The Class NodeNamePredicate.
	 */
	private static class NodeNamePredicate implements Predicate<Node> {
		private String name;

		/**
		 * Instantiates a new node name predicate.
		 *
		 * @param name
		 *            the name
		 */
		public NodeNamePredicate(String name) {
			this.name = name;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean evaluate(Node t) {
			return name.equals(getNodeName(t));
		}

		/**
		 * Gets the node name.
		 *
		 * @param t
		 *            the t
		 * @return the node name
		 */
		public static String getNodeName(Node t) {
			// Keeps only the text after the last colon, so "ns2:Assertion" and "Assertion" both
			// match "Assertion". Any namespace prefix is ignored when matching.
			String[] split = t.getNodeName().split(":");
			return split[split.length - 1];
		}
	}

	/** The Constant ELEMENT_NODES_PREDICATE. */
	private static final Predicate<Node> ELEMENT_NODES_PREDICATE = new Predicate<Node>() {
		@Override
		public boolean evaluate(Node t) {
			return t.getNodeType() == Node.ELEMENT_NODE;
		}
	};

	/**
	 * Nodes by name.
	 *
	 * @param root
	 *            the root
	 * @param name
	 *            the name
	 * @return the iterable
	 */
	public static Iterable<Node> nodesByName(Node root, String name) {
		return new SimpleIterable<Node>(new PredicateIterator<Node>(elementNodes(root), new NodeNamePredicate(name)));
	}

	/**
	 * <p>
	 * attributesByName.
	 * </p>
	 * 
	 * @param map
	 *            a {@link org.w3c.dom.NamedNodeMap} object.
	 * @param name
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.lang.Iterable} object.
	 */
	public static Iterable<Node> attributesByName(NamedNodeMap map, String name) {
		return new SimpleIterable<Node>(new PredicateIterator<Node>(asIterable(map), new NodeNamePredicate(name)));
	}

	/**
	 * Element nodes.
	 *
	 * @param root
	 *            the root
	 * @return the iterable
	 */
	public static Iterable<Node> elementNodes(Node root) {
		// A null root yields an empty iterable instead of failing.
		if (root == null) {
			return Collections.emptyList();
		}
		return new SimpleIterable<Node>(new PredicateIterator<Node>(allNodes(root), ELEMENT_NODES_PREDICATE));
	}

	/**
	 * <p>
	 * asIterable.
	 * </p>
	 * 
	 * @param list
	 *            a {@link org.w3c.dom.NodeList} object.
	 * @return a {@link java.lang.Iterable} object.
	 */
	public static Iterable<Node> asIterable(final NodeList list) {
		return new Iterable<Node>() {
			@Override
			public Iterator<Node> iterator() {
				return new Iterator<Node>() {
					int i = 0;

					@Override
					public boolean hasNext() {
						return i < list.getLength();
					}

					@Override
					public Node next() {
						return list.item(i++);
					}

					@Override
					public void remove() {
						// Steps back to the last returned node and detaches it from its parent. The
						// index stays there: the live list has shrunk, so the next node now sits at it.
						list.item(--i).getParentNode().removeChild(list.item(i));
					}
				};
			}
		};
	}

	/**
	 * <p>
	 * asIterable.
	 * </p>
	 * 
	 * @param map
	 *            a {@link org.w3c.dom.NamedNodeMap} object.
	 * @return a {@link java.lang.Iterable} object.
	 */
	public static Iterable<Node> asIterable(final NamedNodeMap map) {
		return new Iterable<Node>() {
			@Override
			public Iterator<Node> iterator() {
				return new Iterator<Node>() {
					int i = 0;

					@Override
					public boolean hasNext() {
						return i < map.getLength();
					}

					@Override
					public Node next() {
						return map.item(i++);
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Gets all children nodes for a given root with pre-order traverse.
	 * 
	 * @param root
	 *            the root
	 * @return the iterable
	 */
	public static Iterable<Node> allNodes(final Node root) {
		return new Iterable<Node>() {
			@Override
			public Iterator<Node> iterator() {
				return new Iterator<Node>() {
					// Iteration starts at root, but root itself is never returned. Only its
					// descendants are visited, in pre-order.
					Node current = root;
					boolean hasNext = false;

					@Override
					public boolean hasNext() {
						// The lookahead is cached, so repeated hasNext calls do not advance.
						if (hasNext) {
							return true;
						}
						Node n = nextCandidate(current);
						if (n == root) {
							n = null;
						}
						current = n;
						return hasNext = n != null;
					}

					@Override
					public Node next() {
						// next must follow a successful hasNext. Before the first hasNext call,
						// current is still root, and after the end it is null.
						if (current == root || current == null) {
							throw new IllegalStateException();
						}
						// Returns the current node, then moves the lookahead on for the following
						// call.
						try {
							return current;
						} finally {
							hasNext = false;
							hasNext();
						}
					}

					// Removal is a no-op here.
					@Override
					public void remove() {
					}

					// Order is the first child, then the next sibling, then the next sibling of
					// the nearest ancestor below root.
					private Node nextCandidate(Node node) {
						if (node == null) {
							return null;
						}
						Node n;
						// children
						if ((n = node.getFirstChild()) != null) {
							return n;
						}
						// no children, next sibling
						if (node == root) {
							// Siblings of root lie outside the subtree and must not be visited.
							return null;
						}
						if ((n = node.getNextSibling()) != null) {
							return n;
						}
						// no sibling, parent (excluding root) next sibling
						Node p = node.getParentNode();
						while (n == null && p != null && p != root) {
							n = p.getNextSibling();
							p = p.getParentNode();
						}
						return n;
					}
				};
			}
		};
	}

	/**
	 * A null node gives null. If getTextContent throws a DOMException, the node value is returned
	 * instead.
	 */
	public static String getTextContent(Node node) {
		if (node == null)
			return null;
		try {
			return node.getTextContent();
		} catch (DOMException ex) {
			return node.getNodeValue();
		}
	}

}
