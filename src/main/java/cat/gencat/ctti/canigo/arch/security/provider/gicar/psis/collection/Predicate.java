package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.collection;

/**
 * The Interface Predicate.
 *
 * @param <T>
 *            the generic type
 */
public interface Predicate<T> {

	/**
	 * Evaluate.
	 *
	 * @param t
	 *            the t
	 * @return true, if successful
	 */
	public boolean evaluate(T t);

}
