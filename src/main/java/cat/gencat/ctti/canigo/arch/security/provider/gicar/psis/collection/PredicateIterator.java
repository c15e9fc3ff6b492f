package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The Class PredicateIterator.
 *
 * @param <T>
 *            the generic type
 */
public class PredicateIterator<T> extends IteratorDelegate<T> {
	/**
	 * Look ahead for next match. Null marks "no lookahead", so null elements from the delegate are
	 * never returned.
	 */
	T current;
	/** The predicate that a returned element matches. */
	Predicate<T> predicate;

	/**
	 * Instantiates a new predicate iterator.
	 *
	 * @param delegate
	 *            the delegate
	 * @param predicate
	 *            the predicate
	 */
	public PredicateIterator(Iterator<T> delegate, Predicate<T> predicate) {
		super(delegate);
		this.predicate = predicate;
	}

	/**
	 * Instantiates a new predicate iterator.
	 *
	 * @param iterable
	 *            the iterable
	 * @param predicate
	 *            the predicate
	 */
	public PredicateIterator(Iterable<T> iterable, Predicate<T> predicate) {
		this(iterable.iterator(), predicate);
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasNext() {
		// A non-null current is a match already read but not yet returned.
		if (current != null) {
			return true;
		}
		while (super.hasNext()) {
			if (predicate.evaluate(current = super.next())) { return true; }
		}
		current = null;
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public T next() {
		try {
			// With no lookahead, fetch one and recurse once to return it. If nothing matches,
			// NoSuchElementException is thrown.
			if (current == null) {
				if (hasNext()) {
					return next();
				} else {
					throw new NoSuchElementException();
				}
			}
			return current;
		} finally {
			current = null; // clear current even on exception
		}
	}
}
